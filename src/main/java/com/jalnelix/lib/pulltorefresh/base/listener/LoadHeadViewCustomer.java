package com.jalnelix.lib.pulltorefresh.base.listener;

import android.content.Context;

import com.jalnelix.lib.pulltorefresh.base.loadview.BaseHeadLoadingView;

/**
 * 接口，用来自定义头部加载组件
 * 
 */
public interface LoadHeadViewCustomer {

	//获取自定义头部加载组件
	public BaseHeadLoadingView getBaseHeadLoadingView(Context context);
}
