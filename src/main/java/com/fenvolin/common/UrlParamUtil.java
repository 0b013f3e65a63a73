package com.fenvolin.common;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.fenvolin.url.UrlParser;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Reads and writes the query of a link.
 */
public final class UrlParamUtil {

    private UrlParamUtil() {
    }

    public static ArrayMap<String, String> parseParams(String url, boolean decode) {
        return UrlParser.parseParams(url, decode);
    }

    /**
     * "k1=v1&k2=v2" with the values url-encoded; entries with an empty key or a null value are left
     * out. An empty or null map gives "".
     */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return query.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return value;
        }
    }
}
