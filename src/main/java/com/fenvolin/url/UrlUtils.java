package com.fenvolin.url;

import androidx.collection.ArrayMap;

/**
 * Link parameter helpers of the community pages; see {@link UrlParser}.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    public static ArrayMap<String, String> parseParams(String url, boolean decode) {
        return UrlParser.parseParams(url, decode);
    }

    public static String decode(String text) {
        return UrlParser.decode(text);
    }
}
