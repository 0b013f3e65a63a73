package com.fenvolin.qualator.buyer.listener;

import android.widget.AbsListView;

import com.fenvolin.qualator.buyer.scroll.ListScrollHelper;

/**
 * The list scroll listener of the older goods search results: besides the scroll callback, it tells
 * its idle callback which rows stand still on screen each time scrolling stops.
 */
public class ScrollTracker extends ListScrollHelper {

    /** Told the first visible row and the number of visible rows once the list stops. */
    public interface IdleCallback {
        void onIdle(int firstVisibleItem, int visibleItemCount);
    }

    private IdleCallback idleCallback;
    private int firstVisibleItem;
    private int visibleItemCount;

    public ScrollTracker(ScrollCallback callback) {
        super(callback);
    }

    public void setIdleCallback(IdleCallback idleCallback) {
        this.idleCallback = idleCallback;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (scrollState == SCROLL_STATE_IDLE && idleCallback != null) {
            idleCallback.onIdle(firstVisibleItem, visibleItemCount);
        }
    }

    /** No callbacks until the user scrolls the list again. */
    public void stop() {
        pause();
    }

    @Override
    public void release() {
        super.release();
        idleCallback = null;
    }
}
