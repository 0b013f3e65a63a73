package com.fenvolin.url;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.net.URLDecoder;

/**
 * Reads the query parameters of a link, such as the data url an activity was opened with.
 */
public final class UrlParser {

    private UrlParser() {
    }

    /**
     * The query parameters of the url, in their order; the fragment is not read. A pair without
     * '=' gets an empty value, and for a repeated key the last value wins. Never null.
     *
     * @param decode whether values are url-decoded
     */
    public static ArrayMap<String, String> parseParams(String url, boolean decode) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        int end = url.indexOf('#', start);
        String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            if (kv[0].isEmpty()) {
                continue;
            }
            String value = kv.length > 1 ? kv[1] : "";
            params.put(kv[0], decode ? decode(value) : value);
        }
        return params;
    }

    /**
     * The url-decoded text, or the text itself when it is not validly encoded.
     */
    public static String decode(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
