/*
 * Rewrites shop web URLs into the app's native shop-detail deep link before navigation continues.
 * The host is first stripped of its Daily or Pre infix and must then be the bare domain, its wd
 * subdomain or a numbered shop host. The path must be empty, a slash, or /s/ followed by digits.
 * The shop id comes from that path, or else from the userid query parameter, and the rebuilt URI
 * keeps showStory, tabId and every other original parameter. An empty URI or a shop URI with no
 * usable id returns false, and all others return true, rewritten or not.
 */
package com.jalnelix.android.wdb.route.processor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.fenvolin.env.EnvController;
import com.fenvolin.nav.Nav;
import com.fenvolin.util.Urls;

import java.util.regex.Pattern;

public class ShopDetailPreprocessor implements Nav.NavPreprocessor {

    private static final String TAB_ID = "tabId";

    @Override
    public boolean beforeNavTo(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return false;
        }
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return false;
        } else {
            // Environment infixes are stripped only for matching. For example, in Pre
            // "shop.pre.qualator.com" becomes "qualator.com", and in Daily "wd.daily.qualator.com"
            // becomes "wd.qualator.com".
            String host = uri.getHost() == null ? "" : uri.getHost();
            if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Daily) {
                host = host.replace(".daily", "");
            } else if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Pre) {
                if (host.contains("shop.pre.")) {
                    host = host.replace("shop.pre.", "");
                } else if (host.contains(".pre")) {
                    host = host.replace(".pre", "");
                }
            }

            // Matching uses exact equality after stripping, so any other subdomain gets through
            // only by the numbered-shop pattern.
            boolean isHost = "qualator.com".equals(host) || "wd.qualator.com".equals(host)
                    || isSpecialHost(host);
            if (!isHost) {
                return true;
            }

            String path = uri.getPath();
            String shopId = getShopId(path);

            // An empty or root path is accepted only so the userid query can supply the id, and
            // other paths such as /item/5 pass through untouched.
            boolean isPathVerify = TextUtils.isEmpty(path)
                    || "/".equals(path)
                    || !TextUtils.isEmpty(shopId);

            if (!isPathVerify) {
                return true;
            }

            try {
                if (TextUtils.isEmpty(shopId)) {
                    shopId = uri.getQueryParameter("userid");
                }
                // The literal * is refused like a missing id.
                if (TextUtils.isEmpty(shopId) || "*".equals(shopId)) {
                    return false;
                } else {
                    // urlIntercept=0 opts out and leaves the original URI in place.
                    if ("0".equals(uri.getQueryParameter("urlIntercept"))) {
                        // 不拦截
                        return true;
                    }
                    StringBuilder nativeShopUrl = new StringBuilder();
                    nativeShopUrl.append("weidianbuyer://wdb/shop_detail?shopId=").append(shopId);

                    ArrayMap<String, String> params = Urls.getParams(uri.toString());
                    String showStory = "";
                    String tabId = "";
                    if (params != null) {
                        showStory = params.get("showStory");
                        tabId = params.get(TAB_ID);
                    }

                    if (!TextUtils.isEmpty(showStory)) {
                        nativeShopUrl.append("&showStory=").append(showStory);
                    }
                    if (!TextUtils.isEmpty(tabId)) {
                        nativeShopUrl.append("&").append(TAB_ID).append("=").append(tabId);
                    }

                    // For example, /s/123?tabId=2&from=x gives shopId=123 and tabId=2, and then
                    // buildShopUrl appends from=x.
                    uri = Uri.parse(buildShopUrl(params, nativeShopUrl));

                    intent.setData(uri);

                }
            } catch (Exception e) {

            }

        }
        // Also reached after a swallowed exception, so a failure mid-rewrite still continues
        // navigation, with the URI changed only if setData ran.
        return true;
    }

    /**
     * The anchored pattern only checks the prefix, and the id is then every digit left in the
     * whole path, so /s/123/ab4 yields 1234.
     */
    private String getShopId(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String matchValue = "^/s/[0-9]+";
        Pattern pattern = Pattern.compile(matchValue);
        Boolean isMatch = pattern.matcher(path).find();
        if (isMatch) {
            String matchValueId = "[^0-9]";
            return Pattern.compile(matchValueId).matcher(path).replaceAll("").trim();
        }
        return "";
    }

    private boolean isSpecialHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // find() is unanchored, so any host that contains a match such as "shop12.v.qualator.com"
        // counts.
        String matchValue = "shop[0-9]+.v.qualator.com";
        Pattern pattern = Pattern.compile(matchValue);
        Boolean isMatch = pattern.matcher(host).find();
        if (isMatch) {
            return true;
        }
        return false;
    }

    /**
     * Copies each original parameter whose key has no non-empty value in the native URL, parsing
     * that URL once before the loop, and appends values as read. For example, a userid from the
     * query ends up appended next to shopId.
     */
    private String buildShopUrl(ArrayMap<String, String> params, StringBuilder nativeShopUrl) {
        if (params == null) {
            return nativeShopUrl.toString();
        }
        try {
            Uri uri = Uri.parse(nativeShopUrl.toString());
            for (String key : params.keySet()) {
                String value = uri.getQueryParameter(key);
                if (TextUtils.isEmpty(value)) {
                    nativeShopUrl.append("&").append(key).append("=").append(params.get(key));
                }

            }
        } catch (Exception e) {

        }

        return nativeShopUrl.toString();
    }
}
