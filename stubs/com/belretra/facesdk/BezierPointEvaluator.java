// Stand-in for the face SDK's H5 liveness helper (video recording for the H5 face page), a camera device service not rebuilt here.
package com.belretra.facesdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Sets the web page up for the H5 face page and keeps its upload callbacks; it records no video,
 * so every file request is left to the page's own chooser.
 */
public class BezierPointEvaluator {

    private static final BezierPointEvaluator INSTANCE = new BezierPointEvaluator();

    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbackAboveL;

    public static BezierPointEvaluator get() {
        return INSTANCE;
    }

    public void attach(WebView webView, Activity activity) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    public void setUploadCallback(ValueCallback<Uri> callback) {
        uploadCallback = callback;
    }

    public void setUploadCallbackAboveL(ValueCallback<Uri[]> callback) {
        uploadCallbackAboveL = callback;
    }

    public boolean handleUploadCallback(ValueCallback<Uri> callback, String acceptType, Activity activity) {
        return false;
    }

    public boolean handleFileChooser(WebView webView, ValueCallback<Uri[]> callback, Activity activity,
                                     WebChromeClient.FileChooserParams params) {
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Drops the callbacks of a file request that was refused.
     */
    public void reset() {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
        if (uploadCallbackAboveL != null) {
            uploadCallbackAboveL.onReceiveValue(null);
            uploadCallbackAboveL = null;
        }
    }
}
