package com.fenvolin.widget.newpulltorefresh;

/**
 * Told when a list is pulled down to refresh and when it asks for more.
 */
public interface OnPullRefreshListener {
    void onPullDownToRefresh(PullToRefreshBase refreshView);

    void onPullUpToRefresh(PullToRefreshBase refreshView);
}
