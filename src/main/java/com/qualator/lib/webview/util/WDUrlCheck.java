/*
 * Decides by regular expression whether a URL is on the allowed domain list or the login domain
 * list, and whether a file URL points into app storage directories.
 * checkAllowFileAccessFromFileURLs uses the trust result to turn file-URL access on or off in
 * either X5 or system WebSettings. Patterns configured in WDWebX5 replace the built-in defaults
 * when they are non-empty.
 */
package com.qualator.lib.webview.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.sdk.WebSettings;
import com.qualator.lib.webview.WDWebX5;

import java.util.regex.Pattern;

/**
 * Url format check util.
 */
public class WDUrlCheck {

    //登录，需要传token的合法域名
    private static String loginDomain = "^(http|https)://([^/\\?#]+\\.)*((shopone|shoptwo|shopthree|shopfour|shopfive|shopsix|shopseven|shopfour01|shopfour02|shopfour03|shopfour04|shopfour05|shopfour06|shopfour07|shopfour08|shopfour09|shopfour10|shopeight)\\.example)([\\?|#|/|:].*)?$";

    //白名单， h5容器合法的域名
    private static String whiteDomain = "^(http|https)://([^/\\?#]+\\.)*((shopone|shoptwo|shopthree|shopfour|assetcdn|shopnine)\\.example)([\\?|#|/|:].*)?$";

    //可能存在登录态泄露的文件路径
    private static String dangerDirs = "^(file)://.*(databases|app_webview|shared_prefs).*?$";

    /**
     * 是否合法的url
     *
     * @param url the url to be checked
     * @return true if target is trust
     */
    public static boolean isTrustUrl(String url) {
        // When the domain list is switched off in WDWebX5, every URL counts as trusted, even an
        // empty one.
        if (!WDWebX5.getInstance().isWhiteDomainListEnable()) {
            return true;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String mUrl = url.trim();
        if (getSchemeOrNull(Uri.parse(mUrl)) == null) {//以double slash形式出现
            mUrl = (mUrl.startsWith("//") ? "https:" : "https://") + mUrl;
        }
        String domain = WDWebUtils.getUrlWithoutPath(mUrl);
        String whiteDomain = WDWebX5.getInstance().getWhiteDomain();
        // Pattern.matches needs the whole string to match, so the default pattern accepts http or
        // https, any number of subdomain labels, one of the listed names under the fixed suffix,
        // and then optionally a port, path, query or fragment.
        boolean isInWhiteList = Pattern.matches(whiteDomain == null || whiteDomain.isEmpty() ? WDUrlCheck.whiteDomain : whiteDomain, domain);

        Log.w("WDUrlCheck", "url:" + domain + " isInWhiteList:" + isInWhiteList);
        return isInWhiteList;
    }

    /**
     * 是否是需要登录态的域名的url
     *
     * @return true if the url matches the login domain
     */
    public static boolean isQualatorUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Same scheme normalisation as isTrustUrl, but matched only against the fixed login
        // pattern, with no on/off switch and no configured override.
        String mUrl = url.trim();
        if (getSchemeOrNull(Uri.parse(mUrl)) == null) {//以double slash形式出现
            mUrl = (mUrl.startsWith("//") ? "https:" : "https://") + mUrl;
        }
        String domain = WDWebUtils.getUrlWithoutPath(mUrl);
        boolean isInWhiteList = Pattern.matches(loginDomain, domain);
        Log.w("ShopUrlCheck", "url:" + domain + " isInWhiteList:" + isInWhiteList);
        return isInWhiteList;
    }

    /**
     * WDWebView专用
     */
    public static void checkAllowFileAccessFromFileURLs(WebSettings webSettings, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only http and https URLs change the settings; empty, file or other URLs leave them as
        // they are.
        if (!isNetworkUri(Uri.parse(url))) {
            return;
        }

        // Trusted URLs get both file-URL flags enabled and all others get both disabled, so each
        // network load sets them again.
        if (isTrustUrl(url)) {
            setFileAccessFromFileUri(webSettings, true);
        } else {
            setFileAccessFromFileUri(webSettings, false);
        }
    }

    /**
     * 系统WebView专用
     */
    public static void checkAllowFileAccessFromFileURLs(android.webkit.WebSettings webSettings, String url) {
        // Same rules as the X5 overload, applied to android.webkit settings.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!isNetworkUri(Uri.parse(url))) {
            return;
        }

        if (isTrustUrl(url)) {
            setFileAccessFromFileUri(webSettings, true);
        } else {
            setFileAccessFromFileUri(webSettings, false);
        }
    }


    private static void setFileAccessFromFileUri(WebSettings webSettings, boolean flag) {
        // Both setters exist from API 16 (JELLY_BEAN), so older devices keep the WebView defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //file协议下读取其他file文件
            webSettings.setAllowFileAccessFromFileURLs(flag);
            //file协议下跨域请求
            webSettings.setAllowUniversalAccessFromFileURLs(flag);
        }
    }

    private static void setFileAccessFromFileUri(android.webkit.WebSettings webSettings, boolean flag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //file协议下读取其他file文件
            webSettings.setAllowFileAccessFromFileURLs(flag);
            //file协议下跨域请求
            webSettings.setAllowUniversalAccessFromFileURLs(flag);
        }
    }

    /**
     * 判断加载的url是否是危险路径
     */
    public static boolean isDangerFileUrl(Context context, String loadingUrl) {
        if (TextUtils.isEmpty(loadingUrl)) {
            return false;
        }
        if (!isLocalFileUri(Uri.parse(loadingUrl))) {
            return false;
        }
        if (!loadingUrl.contains(context.getPackageName())) {
            return false;
        }

        String danger = WDWebX5.getInstance().getFileUriPattern();
        boolean isDanger = Pattern.matches(danger != null && !danger.isEmpty() ? danger : dangerDirs, loadingUrl);
        Log.e("DangerFileUrlCheck", "url:" + loadingUrl + " isDanger:" + isDanger);
        return isDanger;
    }

    public static boolean isNetworkUri(Uri uri) {
        String scheme = getSchemeOrNull(uri);
        // The scheme comparison is exact and case-sensitive; a null Uri or a missing scheme gives
        // false.
        return "https".equals(scheme) || "http".equals(scheme);
    }

    public static boolean isLocalFileUri(Uri uri) {
        String scheme = getSchemeOrNull(uri);
        return "file".equals(scheme);
    }

    private static String getSchemeOrNull(Uri uri) {
        return uri == null ? null : uri.getScheme();
    }
}
