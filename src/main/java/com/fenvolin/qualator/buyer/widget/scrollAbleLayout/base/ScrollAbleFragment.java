package com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.ScrollableHelper;

/**
 * A tab page inside a scrollable header layout: it names the view that scrolls, so the layout knows
 * when the page is at its top and may move the header instead.
 */
public abstract class ScrollAbleFragment extends Fragment implements ScrollableHelper.ScrollableContainer {

    /** The view that scrolls; pages that call it their scroll view answer through {@link #getScrollView()}. */
    @Override
    public View getScrollableView() {
        return getScrollView();
    }

    public View getScrollView() {
        return null;
    }

    /** Called when the page's tab is left; a page hides what it shows until it loads again. */
    protected void onInVisible() {
    }
}
