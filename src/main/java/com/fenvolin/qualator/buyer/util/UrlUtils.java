/*
 * Decides whether a URL opens a shop page. isGotoShop requires one of two mall hosts, a root,
 * index or /s/<digits> path, and a user id taken from that path or from the userid query
 * parameter. getShopId extracts the digits used for both the path check and the id check.
 */
package com.fenvolin.qualator.buyer.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

    /**
     * 是否前往店铺域名
     */
    public static boolean isGotoShop(String url) {
        Uri uri = Uri.parse(url);

        String host = uri.getHost();
        boolean isHost = false;
        if ("mall.example".equals(host)
                || TextUtils.equals("h5.mall.example", host)) {
            isHost = true;
        }

        String path = uri.getPath();
        boolean isPath = false;
        if (TextUtils.isEmpty(path)
                || "/".equals(path)
                || "/m/fxbuyer/index.html".equals(path)) {
            isPath = true;
        }

        boolean isShopId = false;
        String shopId = getShopId(path);
        if (!TextUtils.isEmpty(shopId)) {
            isShopId = true;
        }

        // 读取userid失败时仍视为前往店铺
        boolean isUserId = true;
        try {
            String userId = shopId;
            if (TextUtils.isEmpty(userId)) {
                userId = uri.getQueryParameter("userid");
            }
            if (TextUtils.isEmpty(userId)) {
                isUserId = false;
            }
        } catch (Exception e) {
        }
        return isHost && (isPath || isShopId) && isUserId;
    }

    public static String getShopId(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Only paths beginning /s/ followed by digits qualify. Every non-digit in the whole path
        // is then removed, so /s/123/x9 yields 1239.
        Pattern p = Pattern.compile("^/s/[0-9]+");
        Matcher m = p.matcher(url);
        if (!m.find()) {
            return "";
        }
        p = Pattern.compile("[^0-9]");
        m = p.matcher(url);
        return m.replaceAll("").trim();
    }
}
