/*
 * Sends bridge-protocol URLs from a web view to a single JSBridge that the constructor builds with
 * five plugins. The same bridge also receives the host activity's results and is exposed through
 * getJsBridge. Any URL the bridge asks to load goes back into the WebView that delivered the
 * request.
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

import melrelor.jsbridge.ACLogoutServicePlugin;
import melrelor.jsbridge.LAHomePagePlugin;
import melrelor.jsbridge.PopWebViewPlugin;

public class JsBridgeProtocolInterceptor implements IProtocolInterceptor {
    private JSBridge jsBridge;

    /**
     * The activity is cast to FragmentActivity for the face and OCR plugins, so any other Activity
     * throws ClassCastException here.
     */
    public JsBridgeProtocolInterceptor(Activity activity) {
        jsBridge = JSBridge.create(activity)
                .addPlugin(new PopWebViewPlugin(activity))
                .addPlugin(new ACLogoutServicePlugin())
                .addPlugin(new LAHomePagePlugin())
                .addPlugin(new FacePlugin(activity, (FragmentActivity) activity))
                .addPlugin(new OCRPlugin(activity, (FragmentActivity) activity));
    }

    @Override
    public void extensionConfig(WDWebCreator creator) {
        /*
         * Add the user-agent of jsBridge.
         */
        creator.addUserAgent(JSBridge.userAgentField());
    }

    @Override
    public boolean handle(final WebView view, String url, String backToUrl) {
        // The ILoader adapter lets the bridge load URLs into this particular view without holding
        // it.
        jsBridge.handle(url, backToUrl, new ILoader() {
            @Override
            public void loadUrl(String url) {
                view.loadUrl(url);
            }
        });
        // Reports the URL as handled whatever the bridge did with it.
        return true;
    }

    /**
     * Host activity results reach the bridge and its plugins only through this method.
     */
    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        jsBridge.onActivityResult(requestCode, resultCode, data);
    }

    public JSBridge getJsBridge() {
        return jsBridge;
    }

}
