/*
 * Abstract poster template: subclasses build the poster view, say whether it needs scrolling up
 * and return typed data for a type key, while the base keeps a private extension map.
 */
package com.jalnelix.android.wdb.share.model;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

abstract public class PosterTemplate<T> {

    private final HashMap<String, Object> extensionInfo = new HashMap<>();

    public abstract View getView(Context context, String url, String desc);

    public abstract boolean needScrollUp();

    /**
     * Copies the entries instead of keeping the caller's map, and null just empties it, so
     * getExtensionInfo never returns null.
     */
    public final void setExtensionInfo(Map<String, Object> extensionInfo) {
        this.extensionInfo.clear();
        if (extensionInfo != null) {
            this.extensionInfo.putAll(extensionInfo);
        }
    }

    public final HashMap<String, Object> getExtensionInfo() {
        return extensionInfo;
    }

    public abstract T getData(String type);
}
