package com.qualator.wdimage.imagelib.util;

import android.text.TextUtils;
import android.util.LruCache;

/**
 * Remembers, for the path of an image, the full URL it was last loaded or found in a cache with,
 * so that a page can tell which variant of a picture the user saw.
 */
public class UrlCacheUtils {

    private static final int MAX_ENTRIES = 200;

    private static final LruCache<String, String> URLS = new LruCache<>(MAX_ENTRIES);

    public static void addUrlToCache(String path, String url) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(url)) {
            return;
        }
        URLS.put(path, url);
    }

    /**
     * The URL last seen for this path, or null when none was.
     */
    public static String getFinalUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return URLS.get(path);
    }
}
