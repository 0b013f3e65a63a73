package com.qualator.lib.webview.cookie;

import android.text.TextUtils;

/**
 * The login state the web views carry in the cookies of the login domain: "isLogin", the token
 * cookie "wdtoken" and the user cookie "uid".
 */
public class CookieUtil {
    public static final String LOGIN_URL = "https://shopone.example";
    static final String IS_LOGIN = "isLogin";
    static final String TOKEN = "wdtoken";
    static final String UID = "uid";
    private static String sLoginCookies;

    private static String value(String name) {
        String cookies = WDCookieManager.getInstance().getCookie(LOGIN_URL);
        if (TextUtils.isEmpty(cookies)) {
            return null;
        }
        for (String pair : cookies.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                return pair.substring(eq + 1).trim();
            }
        }
        return null;
    }

    public static boolean isLogin() {
        String isLogin = value(IS_LOGIN);
        return !TextUtils.isEmpty(isLogin) && !"0".equals(isLogin) && !"false".equalsIgnoreCase(isLogin);
    }

    public static String getLoginToken() {
        return value(TOKEN);
    }

    public static String getLoginUID() {
        return value(UID);
    }

    /**
     * Remembers the login cookies as they stand, so checkCookie can put back what a web core
     * reset lost.
     */
    public static void saveLoginCookies() {
        String cookies = WDCookieManager.getInstance().getCookie(LOGIN_URL);
        if (!TextUtils.isEmpty(cookies) && cookies.contains(IS_LOGIN)) {
            sLoginCookies = cookies;
        }
    }

    /**
     * Puts the remembered login cookies back when the store lost them.
     */
    public static void checkCookie() {
        if (isLogin()) {
            saveLoginCookies();
            return;
        }
        if (!TextUtils.isEmpty(WDCookieManager.getInstance().getCookie(LOGIN_URL))) {
            // The store kept its cookies, so the login was ended rather than lost.
            sLoginCookies = null;
            return;
        }
        if (TextUtils.isEmpty(sLoginCookies)) {
            return;
        }
        for (String pair : sLoginCookies.split(";")) {
            if (pair.contains("=")) {
                WDCookieManager.getInstance().setCookies(LOGIN_URL, pair.trim() + "; Path=/");
            }
        }
    }
}
