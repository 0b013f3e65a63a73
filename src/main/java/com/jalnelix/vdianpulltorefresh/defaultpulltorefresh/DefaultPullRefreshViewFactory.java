/*
 * Supplies the default pull-to-refresh header and footer views; each call constructs a new view
 * from the given context and returns it through the shared view interfaces.
 */
package com.jalnelix.vdianpulltorefresh.defaultpulltorefresh;

import android.content.Context;

public class DefaultPullRefreshViewFactory implements PullRefreshViewFactory {

	@Override
	public PullToRefreshView createPullToRefreshHeaderView(Context context) {
		return new DefaultPullToRefreshHeaderView(context);
	}

	@Override
	public PullToRefreshFooterView createPullToRefreshFooterView(Context context) {
		return new DefaultPullToRefreshFooterView(context);
	}

}
