/*
 * Receives the new RefreshState of the pull-down view as it changes.
 */
package com.jalnelix.lib.pulltorefresh.base.listener;

import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;

/**
 *
 * 下拉view处于不同状态
 */
public interface PullDownEventListener {
    public void pullDownEventChange(WdPullToRefreshBase.RefreshState event);
}
