/*
 * Callbacks for a pull-down refresh and for a pull-up load.
 */
package com.jalnelix.lib.pulltorefresh.base.listener;

public interface OnRefreshListener {
	public void onPullDownToRefresh();
	public void onPullUpToRefresh();
}
