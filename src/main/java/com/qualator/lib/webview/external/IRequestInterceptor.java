package com.qualator.lib.webview.external;

import com.qualator.lib.webview.WDWebCreator;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

/**
 * Answers resource requests of the page itself; null lets the web view load them.
 */
public interface IRequestInterceptor {
    WebResourceResponse request(WebView webView, String url);

    WebResourceResponse request(WebView webView, WebResourceRequest request);

    void extensionConfig(WDWebCreator creator);
}
