/*
 * Extends the refresh-view contract with one boolean query, shouldAutoRefresh, that footers must
 * answer.
 */
package com.jalnelix.vdianpulltorefresh.defaultpulltorefresh;

/**
 * 可以自动刷新的footer接口
 */

public interface PullToRefreshFooterView extends PullToRefreshView { 
	public boolean shouldAutoRefresh();
}
