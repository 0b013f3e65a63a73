/*
 * Reports a warned URL, with allow true when the user opened it and false when they cancelled.
 */
package com.jalnelix.android.wdb.webview.create;

/**
 * 安全点击回调
 */
public interface SecurityClickCallBack {
    void onSecurityCallBack (String url, boolean allow);
}
