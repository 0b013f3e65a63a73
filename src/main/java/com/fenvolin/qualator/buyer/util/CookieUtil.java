/*
 * Restores saved login cookies into the web view cookie store. The Context overload reads a JSON
 * list saved under "userCookies", parses it and hands it to the list overload, which writes back
 * each cookie that its domain is lacking.
 */
package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.jalnelix.login.util.JsonUtil;
import com.jalnelix.login.util.UserPrefs;
import com.jalnelix.login.model.response.LoginResponse;
import com.qualator.lib.webview.cookie.WDCookieManager;

import java.util.List;

public class CookieUtil {
    public static void checkCookie(Context context) {
        try {
            String cookie = UserPrefs.getString(context, "userCookies");
            if (!TextUtils.isEmpty(cookie)) {
                // Any read or parse failure lands in the catch below, so a malformed saved value
                // leaves the cookie store as it is.
                List<LoginResponse.UserCookies> cookies = JsonUtil.parseObject(cookie,
                        new TypeReference<List<LoginResponse.UserCookies>>() {
                        });
                checkCookie(cookies);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果Cookie为空，此时需要查看是否有用户cookie,如果没有的话需要重新设置
     */
    public static synchronized void checkCookie(List<LoginResponse.UserCookies> cookies) {
        if (cookies != null) {
            for (int i = 0; i < cookies.size(); i++) {
                String domain = cookies.get(i).domain;
                String cookie = WDCookieManager.getInstance().getCookie(domain);
                // A cookie is rewritten when its domain has no cookie at all, or when that
                // domain's cookie string does not contain the cookie's name; the test is a plain
                // substring match.
                if (TextUtils.isEmpty(cookie) || !cookie.contains(cookies.get(i).name)) {
                    WDCookieManager.getInstance().setCookies(domain, cookies.get(i).getCookie(false));
                }
            }
        }
    }
}
