package com.fenvolin.lib.analysis.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Splits a URL into the part before the query and its decoded query parameters.
 */
public final class UrlParser {

    private UrlParser() {
    }

    /** The URL without query and fragment, e.g. "http://a.com/p?x=1#f" gives "http://a.com/p". */
    public static String getWholePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int end = url.length();
        int q = url.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int f = url.indexOf('#');
        if (f >= 0 && f < end) {
            end = f;
        }
        return url.substring(0, end);
    }

    /**
     * The query parameters, decoded as UTF-8; a key without '=' maps to "". Never null.
     */
    public static Map<String, String> getParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        int q = url.indexOf('?');
        if (q < 0 || q == url.length() - 1) {
            return params;
        }
        String query = url.substring(q + 1);
        int f = query.indexOf('#');
        if (f >= 0) {
            query = query.substring(0, f);
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
