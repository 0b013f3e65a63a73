/*
 * Pulls the host out of a URL string and swaps that host for an IP, so a request can target a
 * resolved address.
 */
package com.qualator.httpdns.util;

import android.net.Uri;

/**
 * Url相关的工具类
 *
 */
public class UrlUtil {

    /**
     * 获取Host
     * @return 如果url为null 则返回""
     */
    public static String extractHost(String url) {
        if (url == null) return "";
        url = url.trim();
        String lowerCaseUrl = url.toLowerCase();
        // Only http and https are recognised as schemes; anything else is treated as scheme-less.
        if (lowerCaseUrl.startsWith("http://") || lowerCaseUrl.startsWith("https://")) {
            Uri uri = Uri.parse(lowerCaseUrl);
            return uri.getHost();
        } else {
            Uri uri = Uri.parse("http://" + url);
            return uri.getHost();
        }
    }

    /**
     * 替换URL的Host
     */
    public static String replaceHost(String url, String host, String ip) {
        if (url == null) {
            throw new IllegalArgumentException("url can't be null");
        }
        if (host == null) {
            throw new IllegalArgumentException("host can't be null");
        }
        if (ip == null) {
            throw new IllegalArgumentException("ip can't be null");
        }
        return url.replaceFirst(host, ip);
    }
}
