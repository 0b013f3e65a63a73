package com.fenvolin.util;

import java.util.Map;

/**
 * URI helpers of the community pages.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /** The query parameters of the URI; see {@link UrlParser#parseParams(String, boolean)}. */
    public static Map<String, String> parseQuery(String uri, boolean decode) {
        return UrlParser.parseParams(uri, decode);
    }
}
