package com.fenvolin.url;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

/**
 * Splits a link into its base and its parameters.
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /** The query parameters, values as written (not decoded). */
    public static ArrayMap<String, String> parseParams(String url) {
        return UrlParser.parseParams(url, false);
    }

    /** The url without its query and fragment. */
    public static String getBaseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    /** The decoded "param" parameter, the payload a link hands to its page; null when absent. */
    public static String getParam(String url) {
        return UrlParser.parseParams(url, true).get("param");
    }
}
