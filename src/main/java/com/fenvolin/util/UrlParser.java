package com.fenvolin.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query parameters of a URL.
 */
public final class UrlParser {

    private UrlParser() {
    }

    /**
     * The parameters after '?' (up to any '#'), in order; decode true URL-decodes keys and values
     * as UTF-8. A key without '=' maps to "". Never null.
     */
    public static Map<String, String> parseParams(String url, boolean decode) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        int q = url.indexOf('?');
        String query = q >= 0 ? url.substring(q + 1) : (url.contains("=") ? url : "");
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
            if (decode) {
                key = decodeQuietly(key);
                value = decodeQuietly(value);
            }
            if (key.length() > 0) {
                params.put(key, value);
            }
        }
        return params;
    }

    static String decodeQuietly(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
