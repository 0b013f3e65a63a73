/*
 * Callbacks from an H5 page host: URL loads and posts, page start and finish, scrolling, load
 * progress and title change requests.
 */
package com.jalnelix.android.wdb.webview.interfaces;

public interface H5Listener {
    void loadUrl(String url);

    void postUrl(String url, byte[] data);

    void onPageStarted();

    void onLoadUrl(String url);

    void shareInfoGotCallback();

    void onFinishRequest();

    void scroll(int dx, int dy);

    void onProgress(int newProgress);

    void onModifyTitleReq(String title);
}
