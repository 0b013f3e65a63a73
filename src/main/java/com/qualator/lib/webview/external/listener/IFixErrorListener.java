package com.qualator.lib.webview.external.listener;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

/**
 * Error listener that also gets the HTTP error's request and response.
 */
public interface IFixErrorListener extends IErrorListener {
    void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response);
}
