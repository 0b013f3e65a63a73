package com.jalnelix.android.lib.sybeza.view.impl;

/**
 * What a trick web view reports about the page it loads: an error, the page finished, a url it
 * overrides, a page whose title marks an error, and when the view is shown or hidden.
 */
public interface LoadStatusListener {

    void onReceivedError(int errorCode, String description, String failingUrl);

    void onPageFinished(String url);

    void overrideUrlLoading(String url, String originUrl);

    void webViewTitleError(String title, String url);

    void onWebViewShowStatus(boolean show, int status);
}
