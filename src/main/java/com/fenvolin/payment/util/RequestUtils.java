package com.fenvolin.payment.util;

import android.content.Context;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * The form body an H5 cashier page is opened with: the caller's parameters with the client's
 * version, platform and app id, URL-encoded and sorted by name.
 */
public class RequestUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** appId: the id the page is opened for, or null for the package name. */
    public static String buildPostData(Context context, String appId, Map<String, String> params, String sdkVersion) {
        Map<String, String> all = new TreeMap<>();
        if (params != null) {
            all.putAll(params);
        }
        all.put("version", sdkVersion);
        all.put("from", "Android");
        all.put("appId", isEmpty(appId) ? context.getPackageName() : appId);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            try {
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return body.toString();
    }
}
