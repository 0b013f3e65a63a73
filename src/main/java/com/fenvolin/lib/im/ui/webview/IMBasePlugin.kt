package com.fenvolin.lib.im.ui.webview

import android.app.Activity
import com.qualator.lib.wdjsbridge.interfaces.ICallback
import com.qualator.lib.wdjsbridge.interfaces.IPlugin

/**
 * 聊天模块网页（IMWebViewFragment）的 JSBridge 插件：持有所在的页面
 */
abstract class IMBasePlugin(protected val mActivity: Activity) : IPlugin<ICallback>
