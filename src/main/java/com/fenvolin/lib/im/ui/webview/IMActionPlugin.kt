/*
 * Routes two JS bridge calls from a web page. registerAction is only logged and acknowledged.
 * callAction either finishes the host Activity for popWebView, or passes the action name and an
 * optional param object to handleAction, which subclasses override.
 */
package com.fenvolin.lib.im.ui.webview

import android.app.Activity
import com.fenvolin.lib.im.util.ImLog
import com.qualator.lib.wdjsbridge.interfaces.ICallback
import org.json.JSONObject

/**
 *   含有以下的行为：
 *   1、关闭当前页面：
 *   {"data": { "action": "popWebView" },"pluginId": "callAction","callbackId": "kd_0_1569834917686"}
 *   2、其他action交由handleAction处理
 */
open class IMActionPlugin(activity: Activity) : IMBasePlugin(activity) {

    companion object {
        const val MODULE = "WDJSBridge"

        const val PLUGIN_REGISTER_ACTION = "registerAction"//注册js中回调
        const val PLUGIN_CALL_ACTION = "callAction"
    }

    /**
     * Both identifiers are served under MODULE, and handle dispatches on these same two strings.
     */
    override fun identifiers(): List<String> = arrayListOf(PLUGIN_REGISTER_ACTION, PLUGIN_CALL_ACTION)

    override fun module(): String = MODULE

    override fun handle(identifier: String, params: JSONObject, callback: ICallback) {
        when (identifier) {
            PLUGIN_REGISTER_ACTION -> {
                registerAction(params, callback)
            }
            PLUGIN_CALL_ACTION -> {
                callAction(params, callback)
            }
            else -> {
                // Unknown identifiers are only logged, and the callback is never invoked for them.
                ImLog.info("-lz-IMActionPlugin- 暂不支持的事件 $params")
            }
        }
    }

    /**
     * 注册js中回调
     */
    private fun registerAction(params: JSONObject, callback: ICallback) {
        ImLog.info("-lz-IMActionPlugin- registerAction $params")
        // Acknowledges with a null payload; nothing is stored, so registering has no other effect
        // here.
        callback.onSuccess(null)
    }

    private fun callAction(params: JSONObject, callback: ICallback) {
        ImLog.info("-lz-IMActionPlugin- callAction $params")
        // A missing action yields an empty string, which falls through to handleAction.
        val action = params.optString("action")
        //关闭当前页面
        if (action == "popWebView") {
            // This path returns without calling the callback.
            mActivity.finish()
            return
        }
        //其他ActionName
        val actionParam = if (params.has("param")) params.optJSONObject("param") else null
        handleAction(action, actionParam, callback)
    }

    /**
     * Empty by default, so any action other than popWebView is ignored unless a subclass overrides
     * this.
     */
    open fun handleAction(action: String, params: JSONObject?, callback: ICallback) {

    }
}
