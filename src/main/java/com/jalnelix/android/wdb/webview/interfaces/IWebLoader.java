package com.jalnelix.android.wdb.webview.interfaces;

import com.qualator.lib.wdjsbridge.interfaces.ILoader;
import com.qualator.lib.webview.internal.lifecycle.WebLifeCycle;

/**
 * webview 内核兼容库
 */
public interface IWebLoader extends ILoader {
    /**
     * add lifecycle
     *
     * @param webLifeCycle WebLifeCycle
     */
    default void addWebLifeCycle(WebLifeCycle webLifeCycle) {

    }

    /**
     * remove lifecycle
     *
     * @param webLifeCycle WebLifeCycle
     */
    default void removeWebLifeCycle(WebLifeCycle webLifeCycle) {

    }

    /**
     * 可否后退
     */
    boolean canGoBack();

    /**
     * return to the previous page
     */
    void goBack();

    /**
     * Get current page's URL.
     */
    String getUrl();
}
