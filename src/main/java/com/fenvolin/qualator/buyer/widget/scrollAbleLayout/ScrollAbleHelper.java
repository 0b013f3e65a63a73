package com.fenvolin.qualator.buyer.widget.scrollAbleLayout;

/**
 * The scrollable header's helper under the name the list pages use, with their load-more callback.
 */
public class ScrollAbleHelper extends ScrollableHelper {

    /** Told when the user has scrolled to the end of the list and more should load. */
    public interface OnLoadListener {
        void onLoadMore();
    }
}
