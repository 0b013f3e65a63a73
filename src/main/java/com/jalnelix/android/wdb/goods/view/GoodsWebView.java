/*
 * Sets up a web view for goods content with a transparent background, no scrollbars and a JS
 * bridge that carries a WebViewJsPlugin. Error, long-click and load listeners are wired through
 * WDBWebCreator in one chain. The view hides itself on request errors and HTTP errors; the
 * code-based error and SSL error callbacks do nothing.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.jalnelix.android.wdb.webview.WDBWebCreator;
import com.jalnelix.android.wdb.webview.impl.DefaultWebViewLongClickListener;
import com.jalnelix.android.wdb.webview.impl.WDBLoadListener;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.external.listener.IErrorListener;

import melrelor.web.WebViewJsPlugin;

public class GoodsWebView extends WDWebView {

    private WDBJSBridge jsBridge;


    public GoodsWebView(Context context) {
        super(context);
        init();
    }

    public GoodsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GoodsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Colour 0 is fully transparent in ARGB, so the page shows whatever lies beneath the view.
        setBackgroundColor(0);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // The bridge is built before the creator chain because the chain takes it through
        // setJSBridge.
        jsBridge = WDBJSBridge.create(this)
                .addPlugin(new WebViewJsPlugin(this));
        WDBWebCreator.with(this).setErrorListener(new WebErrorListener())
                .setLongClickCallback(new DefaultWebViewLongClickListener())
                .setJSBridge(jsBridge)
                .setLoadListener(new WDBLoadListener(getContext()))
                .createWDWeb();
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    /**
     * Only two of the four callbacks act, and both make the view GONE: the request-based
     * onReceivedError and onReceivedHttpError.
     */
    private class WebErrorListener implements IErrorListener {
        @Override
        public void onReceivedError(com.tencent.smtt.sdk.WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            hide();
        }

        @Override
        public void onReceivedError(com.tencent.smtt.sdk.WebView webView, int i, String s, String s1) {

        }

        @Override
        public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {

        }

        @Override
        public void onReceivedHttpError() {
            hide();
        }
    }
}
