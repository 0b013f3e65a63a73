package com.fenvolin.qualator.buyer.widget.scrollAbleLayout;

import android.view.View;

/**
 * Knows the page now shown under a scrollable header, and whether its list is at the top, so the
 * layout knows when a pull down should bring the header back.
 */
public class ScrollableHelper {

    /** A page with a scrolling view. */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    /** A page whose scrolling content sits under the header. */
    public interface ScrollableChild {
        View getScrollableContentView();
    }

    private ScrollableContainer container;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    public void setScrollableContainer(ScrollableContainer container) {
        setCurrentScrollableContainer(container);
    }

    public View getScrollableView() {
        return container == null ? null : container.getScrollableView();
    }

    /** True when there is no list or it can't scroll further up. */
    public boolean isTop() {
        View view = getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
