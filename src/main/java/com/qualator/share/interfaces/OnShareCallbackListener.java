package com.qualator.share.interfaces;

import com.tencent.tauth.UiError;

/**
 * One callback per channel and outcome. The QQ variants carry the Tencent SDK result or UiError,
 * while the Weibo variants carry nothing.
 */
public interface OnShareCallbackListener {

	/**
	 * 新浪微博成功-供开发方作打点数据
	 */
	void onIUiListenerCompleteWeiBo();

	/**
	 * 新浪微博失败-供开发方作打点数据
	 */
	void onIUiListenerErrorWeiBo();

	/**
	 * 新浪微博取消-供开发方作打点数据
	 */
	void onIUiListenerCancelWeiBo();

	/**
	 * QQ好友成功-供开发方作打点数据
	 * @param object
	 */
	void onIUiListenerCompleteQQ(Object object);

	/**
	 * QQ好友失败-供开发方作打点数据
	 * @param uiError
	 */
	void onIUiListenerErrorQQ(UiError uiError);

	/**
	 * QQ好友取消-供开发方作打点数据
	 */
	void onIUiListenerCancelQQ();

	/**
	 * QQ空间成功-供开发方作打点数据
	 * @param object
	 */
	void onIUiListenerCompleteQQZone(Object object);

	/**
	 * QQ空间失败-供开发方作打点数据
	 * @param uiError
	 */
	void onIUiListenerErrorQQZone(UiError uiError);

	/**
	 * QQ空间取消-供开发方作打点数据
	 */
	void onIUiListenerCancelQQZone();
}
