package com.jalnelix.android.lib.sybeza.view.impl;

/**
 * Load events of a trick web view, for the caller of a load.
 */
public interface LoadStatusListener {

    void onPageFinished(String url);

    void onReceivedError(int errorCode, String description, String failingUrl);

    void overrideUrlLoading(String url, String oldUrl);

    void webViewTitleError(String title, String url);

    void onWebViewShowStatus(boolean show, int state);
}
