/*
 * Passes error callbacks from the Tencent X5 web view SDK to a small UiCallback. HTTP errors are
 * logged with the request URL and forwarded with all their arguments. The four-argument error form
 * logs and forwards only the failing URL through errorHappened. The no-argument HTTP error and the
 * WebResourceError overloads do nothing. SSL errors are settled here and not forwarded.
 */
package com.jalnelix.android.wdb.webview.impl;

import android.util.Log;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.webview.external.listener.IFixErrorListener;

/**
 * Description   : 基础WebError监听
 */

public class H5ErrorListener implements IFixErrorListener{

    /**
     * May be null; each forwarding method checks it.
     */
    private UiCallback callback;

    public H5ErrorListener(UiCallback callback){
        this.callback = callback;
    }


    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        Log.e("errorListener","onReceivedHttpError:"+ webResourceRequest.getUrl());
        if(callback!=null){
            callback.onReceivedHttpError(webView,webResourceRequest,webResourceResponse);
        }
    }

    @Override
    public void onReceivedHttpError() {

    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {

    }

    /**
     * This is the only overload that reaches errorHappened. It passes the failing URL, while the
     * error code and description go only to the log.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.e("errorListener","onReceivedError:---------failingUrl"+failingUrl+"----errorCode"+errorCode+"------description"+description);
        if(callback!=null){
            callback.errorHappened(failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // With the debug flag on, loading continues past the certificate error; otherwise the
        // request is cancelled.
        if (BPluginDebugUtil.isDebug()) {
            sslErrorHandler.proceed();
        } else {
            sslErrorHandler.cancel();
        }
    }


    /**
     * Implementers must provide errorHappened. The HTTP-error hook has an empty default, so
     * overriding it is optional.
     */
    public interface UiCallback{

        default void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse){ };   //webview资源错误接口

        void errorHappened(String url);
    }
}
