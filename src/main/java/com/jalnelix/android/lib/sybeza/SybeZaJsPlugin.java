/*
 * Handles a JS bridge call that shows or hides the training overlay in a TrickWebView and reports
 * the result to the page's callback. When the WebView is not a TrickWebView it reports failure
 * with a message and does nothing else; otherwise the isHidden flag picks hide or display, and
 * success is reported with an empty JSON object.
 */
package com.jalnelix.android.lib.sybeza;

import android.webkit.WebView;

import com.fenvolin.jsbridge.IInject;
import com.fenvolin.jsbridge.JsCallback;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 氚框培训 JS 插件类
 *
 */
public class SybeZaJsPlugin implements IInject {

    public static final String PLUGIN_CLASS_NAME = "SybeZa";

    /**
     * 隐藏或显示培训界面
     *
     * @param webView
     * @param jsonObject
     * @param jsCallback
     */
    public static void hidden(WebView webView, JSONObject jsonObject, JsCallback jsCallback) {
        // Defaults to hiding, so a null argument or a missing or non-boolean isHidden key leaves
        // this true.
        boolean hidden = true;
        JSONObject ret = new JSONObject();
        if (!(webView instanceof TrickWebView)) {
            try {
                jsCallback.apply(false, "the WebView not instance of TrickWebView", ret);
            } catch (JsCallback.JsCallbackException e) {
                e.printStackTrace();
            }
            return;
        }

        if (jsonObject != null) {
            try {
                hidden = jsonObject.getBoolean("isHidden");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (hidden) {
            // 隐藏培训
            ((TrickWebView) webView).hide();
        } else {
            // 显示培训
            ((TrickWebView) webView).display();
        }
        try {
            jsCallback.apply(true, "", ret);
        } catch (JsCallback.JsCallbackException e) {
            e.printStackTrace();
        }
    }
}
