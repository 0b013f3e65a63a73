/*
 * Splits a URL at '?' to get its path or its query, and parses the query into a map from parameter
 * names to values.
 */
package com.fenvolin.payment.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UrlUtils2 {
    /**
     * url must be non-null. Example: " a/b?x=1 " gives "a/b", and an empty or blank url gives
     * null.
     */
    public static String getUrlPath(String url) {
        //spilt take the first parameter
        url = url.trim();
        String[] temp = url.split("[?]");

        return (url.length() > 0 && temp.length >= 1 && temp[0] != null) ? temp[0] : null;
    }

    private static String getUrlQuery(String url) {
        //spilt take the second parameter
        url = url.trim().toLowerCase(Locale.ROOT);
        String[] temp = url.split("[?]");

        // Only the text between the first and second '?' is returned, so "p?a=1?b=2" yields "a=1".
        return (url.length() > 1 && temp.length > 1 && temp[1] != null) ?
                temp[1] : null;
    }

    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> paramMap = new HashMap<>();
        String paramsStr = getUrlQuery(url);
        if (paramsStr == null) {
            return paramMap;
        }
        for (String param : paramsStr.split("[&]")) {
            String[] pair = param.split("[=]");
            if (pair.length > 1) {
                // Example: "a=1&b&=2&c=x=y" gives {a=1, b="", ""=2, c=x}. Extra '=' parts after
                // the first value are dropped, and values are not URL-decoded.
                paramMap.put(pair[0], pair[1]);
            } else {
                // An empty segment, as in "a&&b", splits to a single "" and is skipped.
                if (!TextUtils.equals(pair[0], "")) {
                    paramMap.put(pair[0], "");
                }
            }
        }
        return paramMap;
    }
}
