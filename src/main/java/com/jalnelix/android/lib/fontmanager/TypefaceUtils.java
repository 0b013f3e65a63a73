package com.jalnelix.android.lib.fontmanager;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads fonts from the app's assets once and keeps them; a missing font gives the default one.
 */
public final class TypefaceUtils {
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private TypefaceUtils() {
    }

    public static synchronized Typeface load(AssetManager assets, String path) {
        if (TextUtils.isEmpty(path)) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = CACHE.get(path);
        if (typeface != null) {
            return typeface;
        }
        try {
            typeface = Typeface.createFromAsset(assets, path);
        } catch (RuntimeException e) {
            Log.w("TypefaceUtils", "font not found: " + path);
            typeface = Typeface.DEFAULT;
        }
        CACHE.put(path, typeface);
        return typeface;
    }
}
