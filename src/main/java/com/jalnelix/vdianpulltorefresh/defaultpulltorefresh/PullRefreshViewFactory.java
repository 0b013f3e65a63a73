package com.jalnelix.vdianpulltorefresh.defaultpulltorefresh;

import android.content.Context;

/**
 * Makes the pull-down header and pull-up footer of the iOS-style lists.
 */
public interface PullRefreshViewFactory {

    PullToRefreshView createPullToRefreshHeaderView(Context context);

    PullToRefreshFooterView createPullToRefreshFooterView(Context context);
}
