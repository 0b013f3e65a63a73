/*
 * Connects a web view to a JS bridge built for one activity, with close, logout, home page, face
 * and OCR plugins. The bridge's user-agent field is added through the web creator. Protocol calls
 * from the page go to the bridge with a loader that loads any follow-up URL in the same web view.
 * The host activity must forward its activity results so plugins that start activities receive
 * them.
 */
package com.jalnelix.android.lib.wdaccount.export.hybrid;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.face.FacePlugin;
import com.qualator.lib.face.OCRPlugin;
import com.qualator.lib.wdjsbridge.core.JSBridge;
import com.qualator.lib.wdjsbridge.interfaces.ILoader;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.external.IProtocolInterceptor;

import framework.jsbridge.HomePagePlugin;
import framework.jsbridge.LogoutPlugin;
import framework.jsbridge.WebViewClosePlugin;

public class JsBridgeInterceptor implements IProtocolInterceptor {
    private JSBridge bridge;

    public JsBridgeInterceptor(Activity target) {
        bridge = JSBridge.create(target)
                .addPlugin(new WebViewClosePlugin(target))
                .addPlugin(new LogoutPlugin())
                .addPlugin(new HomePagePlugin())
                .addPlugin(new FacePlugin(target, (FragmentActivity) target))
                .addPlugin(new OCRPlugin(target, (FragmentActivity) target));
    }

    @Override
    public void extensionConfig(WDWebCreator creator) {
        creator.addUserAgent(JSBridge.userAgentField());
    }

    @Override
    public boolean handle(final WebView webView, String config, String toUrl) {
        bridge.handle(config, toUrl, new ILoader() {
            @Override
            public void loadUrl(String url) {
                webView.loadUrl(url);
            }
        });
        // Reports the protocol as handled whatever the bridge does with it.
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        bridge.onActivityResult(requestCode, resultCode, data);
    }
}
