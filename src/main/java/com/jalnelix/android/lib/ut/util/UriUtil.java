/*
 * Parses the query part of a URL into a map. Values are URL-decoded but keys stay encoded, so
 * p?a=1&b=x%20y&c gives a to 1, b to x y and c to an empty string. A repeated key keeps its last
 * value.
 */
package com.jalnelix.android.lib.ut.util;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.HashMap;

public class UriUtil {

    /**
     * 将url转换成key-value包含参数的map
     */
    public static HashMap<String, String> getQueryMap(String url) {
        if(TextUtils.isEmpty(url)) return null;
        try {
            Uri uri = Uri.parse(url);

            String queryString = uri.getEncodedQuery();
            if(TextUtils.isEmpty(queryString)){
                return null;
            }
            String[] queryArgArray = queryString.split("&");
            HashMap<String, String> queryMap = new HashMap<>();
            for (String queryArgStr : queryArgArray) {
                String[] keyValueArry = queryArgStr.split("=", 2);
                String key = keyValueArry[0];
                String value = "";
                if(keyValueArry.length > 1){
                    value = keyValueArry[1];
                }
                // URLDecoder also turns + into a space. A malformed escape throws, the error is
                // logged and the method returns null instead of a map.
                queryMap.put(key, URLDecoder.decode(value,"UTF-8"));
            }

            return queryMap;
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
        return null;
    }
}
