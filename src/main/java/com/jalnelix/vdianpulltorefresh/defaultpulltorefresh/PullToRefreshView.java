/*
 * Contract shared by the refresh header and footer: callers drive the displayed height through
 * setHeight, compare getCurrentHeight with getNormalHeight, and change the look with setState,
 * show, hide and reset.
 */
package com.jalnelix.vdianpulltorefresh.defaultpulltorefresh;

import android.view.View;

/**
 * 下拉刷新View的高层接口
 */

public interface PullToRefreshView {
	public static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_LOADING = 2;

	/**
	 * 获取显示的view
	 */
	public View getView();

	/**
	 * 设置显示的高度
	 * 
	 * @param height
	 */
	public void setHeight(int height);

	/**
	 * 当前显示的高度
	 */
	public int getCurrentHeight();

	/**
	 * 标准高度
	 */
	public int getNormalHeight();

	public void show();

	public void hide();

	public void reset();

	public void setState(int state);

}
