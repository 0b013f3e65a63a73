package com.fenvolin.lib.analysis.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * Proxy settings for mobile networks (the carrier "wap" APNs need their proxy). On Wi-Fi no
 * proxy is used.
 */
final class HttpUtil {

    private static final int DEFAULT_PROXY_PORT = 80;

    private HttpUtil() {
    }

    /** True on a mobile connection whose system proxy host is set. */
    static boolean shouldSetProxy(Context ctx) {
        if (ctx == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || info.getType() == ConnectivityManager.TYPE_WIFI) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return !TextUtils.isEmpty(getDefaultHost(ctx));
    }

    static String getDefaultHost(Context ctx) {
        return System.getProperty("http.proxyHost");
    }

    static int getDefaultPort(Context ctx) {
        String port = System.getProperty("http.proxyPort");
        try {
            return TextUtils.isEmpty(port) ? DEFAULT_PROXY_PORT : Integer.parseInt(port);
        } catch (NumberFormatException e) {
            return DEFAULT_PROXY_PORT;
        }
    }
}
