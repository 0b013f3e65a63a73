package com.fenvolin.widget.newpulltorefresh;

/**
 * Told when a list refreshes and when it asks for more. Screens name the two events in several
 * ways; the list calls {@link #onRefresh} and {@link #onLoadMore}, and each name hands on to the
 * next, so a screen implements whichever name it uses.
 */
public interface LoadListener {

    default void onRefresh(PullToRefreshBase refreshView) {
        onPullDownRefresh(refreshView);
    }

    default void onPullDownRefresh(PullToRefreshBase refreshView) {
        onPullDown(refreshView);
    }

    default void onPullDown(PullToRefreshBase refreshView) {
        onPullDownToRefresh(refreshView);
    }

    default void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    default void onLoadMore(PullToRefreshBase refreshView) {
        onPullUpLoadMore(refreshView);
    }

    default void onPullUpLoadMore(PullToRefreshBase refreshView) {
        onPullUpToRefresh(refreshView);
    }

    default void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }
}
