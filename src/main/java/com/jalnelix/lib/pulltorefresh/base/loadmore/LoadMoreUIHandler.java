/*
 * Load-more footer callbacks: waiting for the user, loading, finished with success and has-more
 * flags, and failed, optionally with a code and message.
 */
package com.jalnelix.lib.pulltorefresh.base.loadmore;

public interface LoadMoreUIHandler {

	/**
	 * 等待用户触发加载更多
	 */
	public void onWaitToLoadMore();

	/**
	 * 正在加载...
	 */
	public void onLoading();

	/**
	 * 加载完成
	 */
	public void onLoadFinish(boolean success, boolean hasMore);

	/**
	 * 加载失败
	 */
	public void onLoadError();

    /**
     * 加载失败
     */
    public void onLoadError(int code, String message);
}
