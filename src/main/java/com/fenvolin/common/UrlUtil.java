package com.fenvolin.common;

import androidx.collection.ArrayMap;

import com.fenvolin.url.UrlParser;

/**
 * Link parameter helpers of the buyer pages; see {@link UrlParser}.
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /** The query parameters, values as written (not decoded). */
    public static ArrayMap<String, String> parseParams(String url) {
        return UrlParser.parseParams(url, false);
    }

    public static String decode(String text) {
        return UrlParser.decode(text);
    }
}
