package com.qualator.lib.webview.cookie;

/**
 * Lets the app put its login cookies into the web view lazily, when the web core is ready.
 */
public interface GrowCookiesCallback {
    void loadCookieLazy();
}
