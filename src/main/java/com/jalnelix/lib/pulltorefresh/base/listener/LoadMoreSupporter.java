/*
 * Lets callers pause automatic loading and open, reopen or close the pull-up load-more gesture.
 */
package com.jalnelix.lib.pulltorefresh.base.listener;

public interface LoadMoreSupporter {

	@Deprecated
	public void onAutoLoadingFinish();

    /**
     * 上拉
     */
	public void reopenPullUp();

    /**
     * 上拉
     */
	public void openPullUp();

	public void pauseAutoLoading();

    /**
     * 上拉
     */
    public void closePullUp();
}
