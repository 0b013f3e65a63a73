package com.fenvolin.qualator.buyer.web;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.qualator.lib.wdjsbridge.core.JSBridge;
import com.qualator.lib.wdjsbridge.interfaces.ILoader;

import framework.jsbridge.WebViewClosePlugin;

/**
 * One web page's bridge to the app: while attached, the page's kdbridge:// messages go to the
 * bridge core, whose answers are loaded back into the same web view.
 */
public class JsBridge implements ILoader {

    private static final String SCHEME = "kdbridge://";

    private final Activity activity;
    private WebView webView;
    private JSBridge core;

    public JsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** Builds the core and tells the page, through its user agent, that the bridge is there. */
    public void attach() {
        core = JSBridge.create(activity).addPlugin(new WebViewClosePlugin(activity));
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(settings.getUserAgentString() + " " + JSBridge.userAgentField());
    }

    /** Hands a bridge message from the page at pageUrl to the core; false when it is no bridge message. */
    public boolean handle(String pageUrl, String message) {
        if (core == null || message == null || !message.startsWith(SCHEME)) {
            return false;
        }
        core.handle(pageUrl, message, this);
        return true;
    }

    @Override
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void detach() {
        if (core != null) {
            core.removeAllPlugins();
            core = null;
        }
        webView = null;
    }
}
