/*
 * Hosts a WDWebView inside a fragment: in onViewCreated it builds the web view with a
 * JSBridgeInterceptor that receives every plugin queued through addPlugin, then loads the url
 * argument. Plugins are copied into the interceptor only once, during createWebCreator, so they
 * must be added before the view is created. loadUrl and getWebView need the web view to exist
 * first.
 */
package com.fenvolin.lib.im.ui.webview

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.fenvolin.lib.im.R
import com.fenvolin.lib.im.ui.IMFragment
import com.tencent.smtt.sdk.WebView
import com.qualator.lib.webview.WDWebCreator
import com.qualator.lib.webview.WDWebView
import com.qualator.lib.webview.util.WDWebUtils

class IMWebViewFragment : IMFragment() {

    /**
     * Filled by addPlugin before onViewCreated and read once by createWebCreator.
     */
    private val pluginList = arrayListOf<IMBasePlugin>()


    override fun createContentView(parent: ViewGroup) {
        LayoutInflater.from(context).inflate(R.layout.lib_im_webview_fragment_layout, parent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first because initData loads through webCreator, which initView
        // creates.
        initView()
        initData()
    }

    private fun initData() {
        // requireArguments throws when the fragment has no arguments, and a missing url becomes an
        // empty string.
        val url = requireArguments().getString("url", "")
        loadUrl(url)
    }

    private fun initView() {
        webContainerLL = requireView().findViewById(R.id.imWebContainerLL)
        createWebCreator()
    }

    private fun createWebCreator() {
        imJSBridgeInterceptor = JSBridgeInterceptor(requireActivity())
        imJSBridgeInterceptor.addPlugin(pluginList)
        // -1 is MATCH_PARENT, so the web view fills the container in both directions.
        webCreator = WDWebCreator.with(requireActivity()).setLayoutParent(
            webContainerLL, LinearLayout.LayoutParams(-1, -1)
        ).setProtocolInterceptor(imJSBridgeInterceptor).createWDWeb()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 2：混合内容兼容模式
            webCreator.webView.settings.mixedContentMode = 2
        }
        webCreator.webView.settings.allowFileAccess = false
        webCreator.webView.isVerticalScrollBarEnabled = false
        webCreator.webView.isHorizontalScrollBarEnabled = false
        // Color 0 and alpha 0 make the web view transparent so the fragment layout shows through.
        webCreator.webView.setBackgroundColor(0)
        webCreator.webView.background.alpha = 0
        // Remote debugging is switched on only when WDWebUtils.isDebugAble passes for this
        // context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && WDWebUtils.isDebugAble(requireContext())) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    fun addPlugin(plugin: IMBasePlugin) {
        // Additions after onViewCreated stay in this list and never reach the interceptor.
        pluginList.add(plugin)
    }

    fun loadUrl(url: String) {
        // Calling this before onViewCreated throws, since webCreator is lateinit.
        webCreator.webView.loadUrl(url)
    }

    fun getWebView(): WDWebView {
        return webCreator.webView
    }

    private lateinit var webCreator: WDWebCreator

    private lateinit var imJSBridgeInterceptor: JSBridgeInterceptor

    private lateinit var webContainerLL: LinearLayout
}
