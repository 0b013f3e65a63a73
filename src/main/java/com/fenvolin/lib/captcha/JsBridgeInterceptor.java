/*
 * Links a WebView protocol interceptor to a JSBridge created for an Activity. extensionConfig adds
 * the bridge's user-agent field. handle gives each intercepted message to the bridge, with a
 * loader that loads any URL it produces back into the same WebView. forwardActivityResult relays
 * activity results to the bridge.
 */
package com.fenvolin.lib.captcha;

import android.app.Activity;
import android.content.Intent;

import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.wdjsbridge.core.JSBridge;
import com.qualator.lib.wdjsbridge.interfaces.ILoader;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.external.IProtocolInterceptor;

public class JsBridgeInterceptor implements IProtocolInterceptor {

    private JSBridge bridge;

    public JsBridgeInterceptor(Activity activity) {
        bridge = JSBridge.create(activity);
    }

    @Override
    public void extensionConfig(WDWebCreator wdWebCreator) {
        wdWebCreator.addUserAgent(JSBridge.userAgentField());
    }

    @Override
    public boolean handle(final WebView webView, String s, String data) {
        bridge.handle(s, data, new ILoader() {
            @Override
            public void loadUrl(String s) {
                webView.loadUrl(s);
            }
        });
        // Returns true unconditionally, so every message routed here counts as handled.
        return true;
    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        bridge.onActivityResult(requestCode, resultCode, data);
    }

    public JSBridge getBridge() {
        return bridge;
    }

}
