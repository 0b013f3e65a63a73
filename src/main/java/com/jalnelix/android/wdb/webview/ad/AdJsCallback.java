package com.jalnelix.android.wdb.webview.ad;

/**
 * The ad page's side of its JS bridge: runs scripts in the page and closes it.
 */
public interface AdJsCallback {
    void onFinishRequested();

    void loadUrl(String url);
}
