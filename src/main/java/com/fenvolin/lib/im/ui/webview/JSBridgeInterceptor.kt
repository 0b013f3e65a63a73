/*
 * Connects a JSBridge to the web view's protocol interception. The bridge always includes an
 * IMActionPlugin, and extra plugins can be added to it. Each intercepted message goes to the
 * bridge along with a loader that loads targets into the same web view.
 */
package com.fenvolin.lib.im.ui.webview

import android.app.Activity
import com.tencent.smtt.sdk.WebView
import com.qualator.lib.wdjsbridge.core.JSBridge
import com.qualator.lib.wdjsbridge.interfaces.ILoader
import com.qualator.lib.webview.WDWebCreator
import com.qualator.lib.webview.external.IProtocolInterceptor

class JSBridgeInterceptor(val activity: Activity) : IProtocolInterceptor {

    private val jsBridge: JSBridge = JSBridge.create(activity)
        .addPlugin(IMActionPlugin(activity))

    fun addPlugin(plugin: IMBasePlugin) {
        jsBridge.addPlugin(plugin)
    }

    fun addPlugin(pluginList: List<IMBasePlugin>) {
        pluginList.forEach {
            jsBridge.addPlugin(it)
        }
    }

    override fun extensionConfig(webX5: WDWebCreator) {
        // Appends the bridge's user agent field to the created web view.
        webX5.addUserAgent(JSBridge.userAgentField())
    }

    override fun handle(webView: WebView, url: String, message: String): Boolean {
        // The page's current URL, not the url parameter, is what the bridge receives.
        val url = webView.url
        return handleJSBridge(url, message, object : ILoader {
            override fun loadUrl(target: String) {
                webView.loadUrl(target)
            }
        })
    }

    private fun handleJSBridge(url: String, message: String, loader: ILoader): Boolean {
        jsBridge.handle(url, message, loader, "kdbridge", "kdweidian")
        // Returns true for every message, so each one counts as handled.
        return true
    }

}
