/*
 * Callback that RecycleViewOnScrollListener notifies with the content view, visible range and
 * scroll state.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview.listener;

import android.view.ViewGroup;

public interface ScrollRecycleListener {

    void onScroll(ViewGroup recycleView, int firstVisibleItem,
                  int lastVisibleItem);

    void onScrollStateChanged(ViewGroup recycleView, int scrollState);
}
