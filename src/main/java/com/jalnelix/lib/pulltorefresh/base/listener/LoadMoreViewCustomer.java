package com.jalnelix.lib.pulltorefresh.base.listener;

import com.jalnelix.lib.pulltorefresh.base.loadview.BaseLoadMoreView;

/**
 * 接口，用来自定义底部加载组件
 * 
 */
public interface LoadMoreViewCustomer {

	//获取自定义底部加载组件
	public BaseLoadMoreView getBaseLoadMoreView();
}
