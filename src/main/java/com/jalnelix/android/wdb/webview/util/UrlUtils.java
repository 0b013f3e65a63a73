/*
 * Checks whether a URL points to a shop on two fixed hosts, and splits a query string into a map
 * of key-value pairs.
 */
package com.jalnelix.android.wdb.webview.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {
    public static boolean isGotoShop(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        //校验链接的域名
        boolean flag = "qualator.com".equals(host) || TextUtils.equals("h5.qualator.com", host);
        if (!flag) {
            return false;
        }
        String path = uri.getPath();
        //判断链接是否是跳去店铺
        flag = TextUtils.isEmpty(path) || "/".equals(path) || "/m/fxbuyer/index.html".equals(path);
        flag = flag || !TextUtils.isEmpty(getShopId(path));
        if (!flag) {
            return false;
        }
        //如果都是这两种情况，那么判断是否存在人员 ID
        try {
            String userId = getShopId(path);
            if (TextUtils.isEmpty(userId)) {
                userId = uri.getQueryParameter("userid");
            }
            if (TextUtils.isEmpty(userId)) {
                return false;
            }
        } catch (Exception ignore) {
        }
        return true;
    }

    public static String getShopId(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // The path must start with "/s/" and digits; the result is every digit in the whole path,
        // so "/s/12/item/34" gives "1234".
        Pattern p = Pattern.compile("^/s/[0-9]+");
        Matcher m = p.matcher(path);
        if(m.find()) {
            return Pattern.compile("[^0-9]").matcher(path).replaceAll("").trim();
        } else {
            return "";
        }
    }

    /**
     * 解析链接中的参数
     */
    public static Map<String, String> parseParamsFromUrl(String url) {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        try {
            // Only text after the first "?" is kept; anything after a "#" stays in the last value.
            if (url.contains("?")) {
                url = url.substring(url.indexOf("?") + 1);
            }
            // Dropping "amp;" lets HTML-escaped separators split, so "a=1&amp;b=2" gives {a=1,
            // b=2}. It also removes "amp;" inside values.
            String[] array = url.replace("amp;", "").split("&");
            for (int i = 0; i < array.length; i++) {
                // "a=" splits to one part and is skipped, "a=b=c" keeps "b", and a repeated key
                // keeps its last value.
                String[] param = array[i].split("=");
                if (param == null || param.length <= 1) {
                    continue;
                }
                params.put(param[0], param[1]);
            }
        } catch (Exception e) {
        }
        return params;
    }
}
