/*
 * Contract for a page host's activation, back and close actions.
 */
package com.jalnelix.android.wdb.webview.interfaces;

public interface IActionHandler {

    void onActive();

    /**
     * 点击返回
     */
    void onBackAction();

    /**
     * 点击关闭
     */
    void onCloseAction();
}
