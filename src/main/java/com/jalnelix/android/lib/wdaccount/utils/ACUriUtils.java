/*
 * Classifies URLs as account pages (SSO or H5 login, password change, phone binding, logout) by
 * parsing them with Uri.parse and matching host and path. Most checks need an exact host string,
 * but the password-change check also accepts subdomains and only needs a path fragment.
 * isBindPhoneUrl combines a JSON check on the query with isLoginUrl. getInterceptLoginQuery reads
 * the intercepted login URL stored in ACDataManager and returns its decoded query.
 */
package com.jalnelix.android.lib.wdaccount.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;

import java.io.Serializable;
import java.net.URLDecoder;

public class ACUriUtils {

    private static final String h5DailyHost = "h5.daily.store.example";
    private static final String h5PreHost = "h5.pre.store.example";
    private static final String h5Host = "h5.store.example";

    private static final String mLoginPath = "/m/login/";
    private static final String mLoginIndexPath = "/m/login/index.html";

    private static final String ssoHost = "sso.store.example";
    private static final String wdPreHost = "web.pre.store.example";
    private static final String wdDailyHost = "web.daily.store.example";
    private static final String ssoPreTestHost = "sso-pre.test.store.example";
    private static final String ssoDailyTestHost = "sso-daily.test.store.example";
    private static final String loginIndexPath = "/login/index.php";

    private static final String logoutPath = "/user/logout";
    private static final String dailyDomain = "daily.store.example";
    private static final String preDomain = "pre.store.example";
    private static final String qualatorDomain = "store.example";
    private static final String modifyPathFragment = "login/modify";

    /**
     * Null or empty input yields false, because both helpers check for it first.
     */
    public static boolean isLoginUrl(String loginUrl) {
        return isSsoLoginUrl(loginUrl) || isH5LoginUrl(loginUrl);
    }

    private static boolean isH5LoginUrl(String loginUrl) {
        if (TextUtils.isEmpty(loginUrl)) {
            return false;
        }
        Uri uri = Uri.parse(loginUrl);
        return (h5DailyHost.equals(uri.getHost()) || h5PreHost.equals(uri.getHost()) || h5Host.equals(uri.getHost()))
                && (mLoginPath.equals(uri.getPath()) || mLoginIndexPath.equals(uri.getPath()));
    }

    private static boolean isSsoLoginUrl(String loginUrl) {
        if (TextUtils.isEmpty(loginUrl)) {
            return false;
        }
        Uri uri = Uri.parse(loginUrl);
        // Any of five hosts is accepted, but only with the exact path /login/index.php.
        return (wdDailyHost.equals(uri.getHost()) || ssoDailyTestHost.equals(uri.getHost()) || wdPreHost.equals(uri
                .getHost()) || ssoPreTestHost.equals(uri.getHost()) || ssoHost.equals(uri.getHost()))
                && loginIndexPath.equals(uri.getPath());
    }


    public static boolean isModifyPwdUrl(String pwdModifyUrl) {
        if (TextUtils.isEmpty(pwdModifyUrl)) {
            return false;
        }
        Uri uri = Uri.parse(pwdModifyUrl);

        if (TextUtils.isEmpty(uri.getHost())) {
            return false;
        }
        if (TextUtils.isEmpty(uri.getPath())) {
            return false;
        }
        String host = uri.getHost();
        return (isDomainOrSubdomain(host, dailyDomain) || isDomainOrSubdomain(host, preDomain) || isDomainOrSubdomain(
                host, qualatorDomain)) && uri.getPath().contains(modifyPathFragment);
    }

    private static boolean isDomainOrSubdomain(String host, String domain) {
        // The leading dot keeps a host like "mystore.example" from counting as a subdomain of
        // "store.example".
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public static boolean isBindPhoneUrl(String bindPhoneUrl) {
        if (TextUtils.isEmpty(bindPhoneUrl)) {
            return false;
        }
        Uri uri = Uri.parse(bindPhoneUrl);
        // The raw query string goes to the JSON converter, so the result is true only if the query
        // parses as JSON with login_bind_tele equal to 1 and the whole URL is also a login URL.
        return !TextUtils.isEmpty(uri.getQuery()) && hasLoginBindTele(uri.getQuery()) && isLoginUrl(bindPhoneUrl);
    }

    /**
     * A query the converter cannot parse as JSON throws, and the exception is swallowed so the
     * method returns false.
     */
    private static boolean hasLoginBindTele(String query) {
        try {
            BindPhoneUrlParam urlPara = (BindPhoneUrlParam) ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(query,
                    BindPhoneUrlParam.class);
            return urlPara != null && urlPara.login_bind_tele == 1;
        } catch (Exception ignored) {

        }
        return false;
    }

    public static boolean isLogoutUrl(String logoutUrl) {
        if (TextUtils.isEmpty(logoutUrl)) {
            return false;
        }
        Uri uri = Uri.parse(logoutUrl);
        // Only three hosts count here, and the path must be exactly /user/logout.
        return (ssoHost.equals(uri.getHost()) || wdDailyHost.equals(uri.getHost()) || wdPreHost.equals(uri.getHost()))
                && logoutPath.equals(uri.getPath());

    }

    // Returns the query part of the decoded, stored intercepted login URL, or null if there is none.
    public static String getInterceptLoginQuery() {
        if (TextUtils.isEmpty(ACDataManager.INSTANCE.loadInterceptLoginUrl())) {
            return null;
        }
        try {
            Uri originUri = Uri.parse(ACDataManager.INSTANCE.loadInterceptLoginUrl());
            if (!TextUtils.isEmpty(originUri.getEncodedQuery())) {
                Uri loginUri = Uri.parse(URLDecoder.decode(originUri.toString(), "utf-8"));
                int i = loginUri.toString().indexOf("?");
                // Requires a '?' after at least one character; a decoded string with no '?' falls
                // through to null.
                if (i > 0) {
                    return loginUri.toString().substring(i+1);
                }
            }
        } catch (Throwable e) {
            // Any failure, such as a malformed percent escape rejected by URLDecoder, is logged
            // and reported under "parseUrl", and null is returned.
            ACLogger.getInstance().e(e.getMessage());
            ACMonitorManager.INSTANCE.getMonitor().reportError("parseUrl",e.getMessage());
        }
        return null;
    }

    /**
     * The field names must match the JSON keys in the query; login_tele_title is read nowhere in
     * this class.
     */
    private static class BindPhoneUrlParam implements Serializable {
        public String login_tele_title;
        public int login_bind_tele;
    }
}
