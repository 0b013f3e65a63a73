/*
 * Provides a transparent web view without scrollbars for the SKU pop-up, wired to a JS bridge so
 * page scripts can reach native plugins. Construction creates the bridge with a plugin that
 * dismisses the view, then hands the bridge to WDBWebCreator together with error, long-click and
 * load listeners. setOnSkuConfirmListener later adds a plugin that reports the chosen SKU. Request
 * and HTTP errors hide the view, while the other two error kinds are only logged.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.jalnelix.android.wdb.webview.WDBWebCreator;
import com.jalnelix.android.wdb.webview.impl.DefaultWebViewLongClickListener;
import com.jalnelix.android.wdb.webview.impl.WDBLoadListener;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.external.listener.IErrorListener;

import melrelor.orderwebview.ConfirmSkuPlugin;
import melrelor.orderwebview.ViewDismissPlugin;

/**
 * sku弹出框内的web view
 */
public class PresentDialogSkuWebView extends WDWebView {

    private WDBJSBridge jsBridge;

    public PresentDialogSkuWebView(Context context) {
        super(context);
        initWebView();
    }

    public PresentDialogSkuWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public PresentDialogSkuWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    private void initWebView() {
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // Every constructor creates the bridge, so it already exists whenever
        // setOnSkuConfirmListener is called.
        jsBridge = WDBJSBridge.create(this)
                .addPlugin(new ViewDismissPlugin(this));
        WDBWebCreator.with(this)
                .setErrorListener(new WebErrorListener())
                .setLongClickCallback(new DefaultWebViewLongClickListener())
                .setJSBridge(jsBridge)
                .setLoadListener(new WDBLoadListener(getContext()))
                .createWDWeb();
    }

    /**
     * 设置选择sku成功回调
     */
    public void setOnSkuConfirmListener(ConfirmSkuPlugin.SkuConfirmListener skuConfirmListener) {
        // Each call adds another plugin to the same bridge rather than replacing an earlier one.
        jsBridge.addPlugin(new ConfirmSkuPlugin(this, skuConfirmListener));
    }

    /**
     * An inner class, so it can hide the enclosing web view directly.
     */
    private class WebErrorListener implements IErrorListener {

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Only logged, so the view stays visible for this kind of error.
            Log.e("webviewError", "");
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            setVisibility(GONE);    //出错时，隐藏偶也
        }

        @Override
        public void onReceivedHttpError() {
            setVisibility(GONE);    //出错时，隐藏偶也
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // SSL errors are likewise only logged and leave the view shown.
            Log.e("webviewError", "");
        }
    }
}
