package com.fenvolin.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers one call a page made through the injected bridge: {"success", "error", "data"} goes to
 * the page function the call named. Fails with JsCallbackException once the page is gone.
 */
public class JsCallback {
    private final WeakReference<WebView> mWebView;
    private final String mFunction;

    public JsCallback(WebView webView, String function) {
        this.mWebView = new WeakReference<>(webView);
        this.mFunction = function;
    }

    public void invoke(boolean success, String error, JSONObject data) throws JsCallbackException {
        final WebView webView = mWebView.get();
        if (webView == null) {
            throw new JsCallbackException("the page of this callback is gone");
        }
        if (TextUtils.isEmpty(mFunction)) {
            throw new JsCallbackException("the call named no callback");
        }
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
            result.put("error", error == null ? "" : error);
            result.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            throw new JsCallbackException(e.getMessage());
        }
        final String script = "javascript:" + mFunction + "(" + result + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(script);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(script);
                }
            });
        }
    }

    public static class JsCallbackException extends Exception {
        public JsCallbackException(String message) {
            super(message);
        }
    }
}
