package com.qualator.lib.webview.external.listener;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebView;

/**
 * Page loading events of a web view made by WDWebCreator.
 */
public interface ILoadListener {
    boolean shouldOverrideUrlLoading(WebView webView, String url);

    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageFinished(WebView webView, String url);

    void onProgressChanged(WebView webView, int progress);

    void onReceivedTitle(WebView webView, String title);

    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback);

    void doUpdateVisitedHistory();
}
