/*
 * Responds to WebView error events. Load errors and HTTP errors are received and no action is
 * taken. For SSL errors the build mode decides: debug builds let the load proceed, and other
 * builds cancel it.
 */
package com.jalnelix.android.wdb.webview.impl;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.webview.external.listener.IErrorListener;

public class ErrorListener implements IErrorListener {
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {

    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Every SSL error gets either proceed or cancel, so the request never stays undecided.
        if (BPluginDebugUtil.isDebug()) {
            sslErrorHandler.proceed();
        } else {
            sslErrorHandler.cancel();
        }
    }

    @Override
    public void onReceivedHttpError() {

    }
}
