package com.qualator.lib.webview.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Cookie URL helpers for pages.
 */
public class CookieUtil {
    /**
     * The scheme://host the cookies of a page URL are kept for; "" for a URL without a host.
     */
    public static String getCookieUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url.trim());
        if (TextUtils.isEmpty(uri.getHost())) {
            return "";
        }
        String scheme = TextUtils.isEmpty(uri.getScheme()) ? "https" : uri.getScheme();
        return scheme + "://" + uri.getHost();
    }
}
