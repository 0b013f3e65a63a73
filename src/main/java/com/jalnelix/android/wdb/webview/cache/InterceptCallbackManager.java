/*
 * Keeps one callback per non-empty URL in a map. put replaces any earlier callback for the same
 * URL, and remove hands it back once; after that the URL has no callback and remove returns null.
 */
package com.jalnelix.android.wdb.webview.cache;

import android.text.TextUtils;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 拦截回调管理器
 */
public class InterceptCallbackManager {

    private Map<String, ICallback> CALLBACKS = new HashMap<String, ICallback>();

    public void put(String url, ICallback callback) {
        if (!TextUtils.isEmpty(url)) {
            CALLBACKS.put(url, callback);
        }
    }

    public ICallback remove(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return CALLBACKS.remove(url);
    }
}
