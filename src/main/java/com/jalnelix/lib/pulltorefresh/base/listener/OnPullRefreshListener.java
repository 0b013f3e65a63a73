package com.jalnelix.lib.pulltorefresh.base.listener;

/**
 * Pull-down refresh and pull-up load-more of a pull-to-refresh list.
 */
public interface OnPullRefreshListener {

    void onPullDownRefresh();

    void onPullUpLoadMore();
}
