package com.fenvolin.qualator.buyer.widget.scrollAbleLayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The header-scrolling layout of {@link ScrollableLayout}, under the name whose pages name their scrolling view.
 */
public class ScrollableLayout2 extends ScrollableLayout {

    /** A page whose list the header waits for. */
    public interface ScrollableContentView extends ScrollableHelper.ScrollableContainer {
    }

    public ScrollableLayout2(Context context) {
        this(context, null);
    }

    public ScrollableLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        setHasList(canScroll);
    }
}
