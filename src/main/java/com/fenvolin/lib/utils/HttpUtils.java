/*
 * Parses the query part of a URL into a map of names to URL-decoded values, returning an empty map
 * when there is no query.
 */
package com.fenvolin.lib.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Http相关操作类
 */
public class HttpUtils {

    /**
     * 把URL上的参数转换成MAP
     */
    public static Map<String, String> parseParamsFromUrlToMap(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        if (url.indexOf("?") == -1) {
            return params;
        }
        url = url.substring(url.indexOf("?") + 1, url.length());
        String[] ary = url.split("&");
        if (ary.length > 0) {
            for (String item : ary) {
                String[] itemAry = item.split("=");
                // Each pair needs both a name and a value. In ?w=400&h=300&x&=5, the items x and
                // =5 are skipped. For a=b=c only b is kept, and a later duplicate name replaces
                // the earlier value.
                if (itemAry.length > 1 && itemAry[0].length() > 0) {
                    try {
                        // A malformed escape such as %zz throws, and only that pair is dropped.
                        params.put(itemAry[0], URLDecoder.decode(itemAry[1], "UTF-8"));
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    }
                }
            }
            return params;
        }
        return params;
    }
}
