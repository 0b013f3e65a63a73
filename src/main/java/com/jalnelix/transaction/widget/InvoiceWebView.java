/*
 * Sets up a transparent, scrollbar-free web view for issuing an invoice, whose pages talk to
 * native code through a JS bridge carrying a close plugin and an invoice-info plugin. Every
 * constructor runs init, which builds the bridge first and then hands it, together with the error,
 * long-click and load listeners, to WDBWebCreator before createWDWeb. When a page load fails with
 * a request-level error or an HTTP error, the listener calls finishActivity, so the whole hosting
 * screen closes instead of showing a broken page.
 */
package com.jalnelix.transaction.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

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

import melrelor.orderwebview.InvoiceInfoPlugin;
import melrelor.orderwebview.InvoiceWebViewClosePlugin;

/**
 * @description: 开发票WebView
 */
public class InvoiceWebView extends WDWebView {

    /**
     * Built once in init and kept so the same instance given to setJSBridge stays reachable from
     * this view.
     */
    private WDBJSBridge bridge;

    public InvoiceWebView(Context context) {
        super(context);
        init();
    }

    public InvoiceWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InvoiceWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the superclass constructor; the bridge is created first because setJSBridge needs
     * the finished bridge with both plugins added.
     */
    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        bridge = WDBJSBridge.create(this)
                .addPlugin(new InvoiceWebViewClosePlugin(this))
                .addPlugin(new InvoiceInfoPlugin());

        WDBWebCreator.with(this)
                .setErrorListener(new InvoiceErrorListener())
                .setLongClickCallback(new DefaultWebViewLongClickListener())
                .setJSBridge(bridge)
                .setLoadListener(new WDBLoadListener(getContext()))
                .createWDWeb();
    }

    /**
     * Only acts when the view's context is itself an Activity; with any other context, such as an
     * application context, the call does nothing.
     */
    public void finishActivity() {
        Context context = getContext();
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
        }
    }

    /**
     * Non-static so its callbacks can reach the enclosing view's finishActivity.
     */
    private class InvoiceErrorListener implements IErrorListener {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            finishActivity();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onReceivedHttpError() {
            finishActivity();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        }
    }
}
