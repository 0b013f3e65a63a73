package com.qualator.lib.webview.external;

import com.qualator.lib.webview.WDWebCreator;
import com.tencent.smtt.sdk.WebView;

/**
 * Takes the bridge messages a page sends through prompt(); extensionConfig lets it set up the
 * creator (its user agent mark).
 */
public interface IProtocolInterceptor {
    boolean handle(WebView webView, String url, String content);

    void extensionConfig(WDWebCreator creator);
}
