package com.qualator.lib.webview;

import java.util.Map;

/**
 * Receives web core statistics: SDK set-up, web view creation and cookie hooks.
 */
public interface ITbsTraceCallback {
    void traceSDK(Map<String, String> traceInfo);

    void traceWebView(Map<String, String> traceInfo);

    void traceCookieHook(Map<String, String> traceInfo);
}
