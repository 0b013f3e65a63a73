/*
 * Loader contract that adds load, reload, URL loading and close operations.
 */
package com.fenvolin.qualator.buyer.bridge;

import com.qualator.lib.wdjsbridge.interfaces.ILoader;

public interface JsBridge extends ILoader {
    void load();

    void reload();

    void loadUrl(String url);

    void close();
}
