package com.jalnelix.lib.pulltorefresh.base;

/**
 * A view that refreshes on pull-down.
 */
public interface PullToRefresh {

    /** Refresh (pull-down) and, for lists that page, load-more requests. */
    interface OnRefreshListener {
        void onRefresh();

        /** The end of the list was reached; nothing by default. */
        default void onLoadMore() {
        }
    }

    void setOnRefreshListener(OnRefreshListener listener);

    /** Shows or hides the refreshing state without asking the listener. */
    void setRefreshing(boolean refreshing);

    /** The refresh asked for has finished. */
    void onRefreshComplete();
}
