package com.fenvolin.qualator.buyer.scroll;

import android.widget.AbsListView;

/**
 * A list's scroll listener that tells its callback which rows are visible (for exposure reports and
 * loading) and when the scrolling state changes, until it is released.
 */
public class ListScrollHelper implements AbsListView.OnScrollListener {

    /** Told the visible rows and the scrolling state of the list. */
    public interface ScrollCallback {
        void onVisibleRange(int first, int count, int total);

        void onScrollStateChanged(AbsListView view, int scrollState);

        /** Each scroll of the list, as the list reports it. */
        default void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    private ScrollCallback callback;
    private boolean paused;

    public ListScrollHelper(ScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            paused = false;
        }
        if (callback != null && !paused) {
            callback.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (callback != null && !paused) {
            callback.onVisibleRange(firstVisibleItem, visibleItemCount, totalItemCount);
            callback.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /** No callbacks until the user scrolls the list again. */
    public void pause() {
        paused = true;
    }

    /** No callbacks any more; the callback is let go. */
    public void release() {
        callback = null;
    }
}
