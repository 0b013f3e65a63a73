/*
 * Turns WebView load failures into the error state of a TrickWebView and forwards them to its
 * load-status listener. Both onReceivedError overloads and main-frame HTTP errors reach
 * hideWebView, which clears the visible, loading and success bits, sets the error bit, and reports
 * the code, description and URL. Views that are not a TrickWebView are ignored, and SSL errors are
 * cancelled without any state change.
 */
package com.jalnelix.android.lib.sybeza.view.impl;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;
import com.qualator.lib.webview.external.listener.IFixErrorListener;

public class ErrorListener implements IFixErrorListener {

    @Override
    public void onReceivedError(WebView webView, int i, String s, String s1) {
        hideWebView(webView, i, s, s1);
    }

    private void hideWebView(WebView webView, int errorCode, String description, String failingUrl) {
        if (webView != null && webView instanceof TrickWebView) {
            TrickWebView trickWebView = (TrickWebView) webView;
            // 清除可见、加载中、加载成功，置为加载失败
            trickWebView.updateState((trickWebView.getState() & ~(4 | 1 | 2)) | 8);
            if (trickWebView.getLoadStatusListener() != null) {
                trickWebView.getLoadStatusListener().onReceivedError(errorCode, description, failingUrl);
            }
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Converts the newer callback's objects into the plain values of the older overload, so
        // both paths share one handler.
        onReceivedError(webView, webResourceError.getErrorCode(), webResourceError.getDescription().toString(), webResourceRequest.getUrl().toString());
    }

    @Override
    public void onReceivedHttpError() {

    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // cancel stops the request on a certificate error instead of proceeding, and the view's
        // state bits are left unchanged.
        sslErrorHandler.cancel();
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        // Failures of sub-resources are ignored; only an error on the main document moves the view
        // to the error state.
        if (webResourceRequest != null && webResourceRequest.isForMainFrame()) {
            hideWebView(webView, webResourceResponse.getStatusCode(), webResourceResponse.getReasonPhrase(), webResourceRequest.getUrl().toString());
        }
    }
}
