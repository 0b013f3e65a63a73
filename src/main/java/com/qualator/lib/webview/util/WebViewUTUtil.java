/*
 * Sends tracking events through WDUT.trackEvent for four cases: cookie loss on login-domain pages,
 * page console errors and warnings, X5 SDK initialisation and WebView creation. reportCookieIssue
 * reads the login token and uid from CookieUtil and fetches the cookie string for the URL's domain
 * from both the system CookieManager and WDCookieManager. It scores each string with
 * checkCookieLose into one shared params map and reports the verdict for whichever WebView type is
 * current. The init and create reports copy maps supplied by the caller into the event args.
 */
package com.qualator.lib.webview.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.qualator.lib.webview.ITbsTraceCallback;
import com.qualator.lib.webview.WDWebX5;
import com.qualator.lib.webview.cookie.CookieUtil;
import com.qualator.lib.webview.cookie.WDCookieManager;

import java.util.HashMap;
import java.util.Map;

/***
 * WebView UT util
 */
public class WebViewUTUtil {
    private static final int X5_SDK_INIT = 3501;
    private static final int WEBVIEW_CREATE = 3502;
    private static final int COOKIE_LOSE_EVENT_ID = 3504;
    private static final int WEBVIEW_CONSOLE_MESSAGE = 3510;

    /**
     * 上报cookie丢失情况
     *
     * @param url     上报的页面
     */
    public static void reportCookieIssue(Context context, String url) {
        // Nothing is reported unless the user is logged in, the URL matches the login domain
        // pattern, its domain resolves and both token and uid are non-empty.
        if (!CookieUtil.isLogin() || !WDUrlCheck.isQualatorUrl(url)) {//User not in login state, or not a login domain
            return;
        }

        String domain = WDWebUtils.getDomain(url);
        if (TextUtils.isEmpty(domain)) {
            return;
        }

        String loginToken = CookieUtil.getLoginToken();
        String uid = CookieUtil.getLoginUID();
        if (TextUtils.isEmpty(loginToken) || TextUtils.isEmpty(uid)) {
            return;
        }


        //确保SDK已经init
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // On pre-Lollipop devices both the system and the X5 sync managers are created before
            // the two getCookie reads below.
            CookieSyncManager.createInstance(context);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            com.tencent.smtt.sdk.CookieSyncManager.createInstance(context);
        }

        String systemCookie = CookieManager.getInstance().getCookie(domain);

        String x5Cookie = WDCookieManager.getInstance().getCookie(domain);
        WDWebX5.WebViewType webViewType = WDWebX5.getInstance().getCurrentWebViewType();

        HashMap<String, Object> params = new HashMap<>();
        // Both stores are always checked, so params carries x5_* and sys_* keys whichever WebView
        // is in use.
        boolean x5_lose = checkCookieLose("x5", x5Cookie, loginToken, uid, params);
        boolean sys_lose = checkCookieLose("sys", systemCookie, loginToken, uid, params);

        // Only the current WebView type's result counts; a type other than TBS_X5 or SYSTEM
        // reports no loss.
        boolean cookie_lose = webViewType == WDWebX5.WebViewType.TBS_X5 ? x5_lose : webViewType == WDWebX5.WebViewType.SYSTEM ? sys_lose : false;

        sendCookieUT(webViewType.toString(), url, cookie_lose, params);
    }

    /**
     * Returns false only when cookies is non-empty, contains "is_login", contains "login_token"
     * and the current token, and contains "uid" and the current uid. Each check records 1 for
     * present, 0 for absent or -1 for wrong under prefix_login, prefix_token and prefix_uid.
     * Example: "is_login=1; login_token=T; uid=U" with token T and uid U gives 1, 1, 1 and false,
     * while a different token value gives token -1 and true. An empty string writes no keys and
     * returns true. All checks are substring matches.
     */
    private static boolean checkCookieLose(String prefix, String cookies, String loginToken, String uid, HashMap<String, Object> params) {
        boolean cookie_lose = true;
        // Whether the login flag or token is missing or wrong
        boolean login_or_token_lose = false;
        String login_key = String.format("%s_login", prefix);
        String token_key = String.format("%s_token", prefix);
        String uid_key = String.format("%s_uid", prefix);
        if (!TextUtils.isEmpty(cookies)) {
            //存在登录标识
            if (!cookies.contains("is_login")) {
                params.put(login_key, "0");
                login_or_token_lose = true;
            } else {
                params.put(login_key, "1");
            }

            if (!cookies.contains("login_token")) {
                params.put(token_key, "0");
                login_or_token_lose = true;
            } else {
                //默认当前登录用户的token，没有别处修改
                if (cookies.contains(loginToken)) {
                    params.put(token_key, "1");
                } else {
                    params.put(token_key, "-1");
                    login_or_token_lose = true;
                }
            }


            // A missing or wrong uid leaves cookie_lose true whatever the login and token results.
            if (!cookies.contains("uid")) {
                params.put(uid_key, "0");
            } else {
                //传uid
                if (!cookies.contains(uid)) {
                    params.put(uid_key, "-1");
                } else {
                    cookie_lose = login_or_token_lose;
                    params.put(uid_key, "1");
                }
            }
        }

        return cookie_lose;
    }

    /**
     * 1:有
     * 0:没有
     * -1:错误
     */
    private static void sendCookieUT(String webViewType, String url, boolean cookieLose, HashMap<String, Object> params) {
        // Arg3 is "true" or "false" for the chosen WebView type only, while params keeps the codes
        // for both stores.
        WDUT.trackEvent(UTEventInfo.newBuilder()
                .setEventId(COOKIE_LOSE_EVENT_ID)
                .setArg1(webViewType)
                .setArg2(url)
                .setArg3(String.valueOf(cookieLose))
                .setArgs(params)
                .build());
    }

    /**
     * 上报WebView console端日志，包括js日志，和一些调试日志等。
     */
    public static void reportWebViewConsoleMsg(String url, ConsoleMessage consoleMessage) {
        if (consoleMessage == null) {
            return;
        }
        ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
        if (messageLevel == null) {
            return;
        }

        // Only ERROR messages are always sent; WARNING is sent only when WDUT.isDebug() is true,
        // and every other level is dropped.
        HashMap<String, Object> params = new HashMap<>(3);
        if (messageLevel == ConsoleMessage.MessageLevel.ERROR) {
            params.put("message", consoleMessage.message());
            params.put("lineNumber", consoleMessage.lineNumber());
            params.put("sourceId", consoleMessage.sourceId());
        } else if (messageLevel == ConsoleMessage.MessageLevel.WARNING) {
            if (!WDUT.isDebug()) {
                return;
            }
            params.put("message", consoleMessage.message());
            params.put("lineNumber", consoleMessage.lineNumber());
            params.put("sourceId", consoleMessage.sourceId());
        } else {
            return;
        }

        WDWebX5.WebViewType webViewType = WDWebX5.getInstance().getCurrentWebViewType();
        WDUT.trackEvent(UTEventInfo.newBuilder()
                .setEventId(WEBVIEW_CONSOLE_MESSAGE)
                .setArg1(messageLevel.name())//ERROR or WARNING
                .setArg2(url)
                .setArg3(webViewType.toString())
                .setArgs(params)
                .build());
    }


    /**
     * map must be non-null; its entries are copied into the event args, and a missing key leaves
     * the matching arg null.
     */
    public static void reportX5SDK(Map<String, String> map) {
        HashMap<String, Object> params = new HashMap<>(map.size());
        params.putAll(map);

        WDUT.trackEvent(UTEventInfo.newBuilder()
                .setEventId(X5_SDK_INIT)
                .setArg1(map.get("tbs_init_result"))
                .setArg2(map.get("tbs_init_time"))
                .setArg3(map.get("tbs_init_launch_option"))
                .setArgs(params)
                .build());
    }

    public static void reportWebViewCreate(Map<String, String> map) {
        // A registered trace callback receives the raw map before the event is tracked.
        ITbsTraceCallback callback = WDWebX5.getInstance().getTbsTraceCallback();
        if (callback != null) {
            callback.traceWebView(map);
        }

        HashMap<String, Object> params = new HashMap<>(map.size());
        params.putAll(map);

        WDUT.trackEvent(UTEventInfo.newBuilder()
                .setEventId(WEBVIEW_CREATE)
                .setArg1(map.get("tbs_webview_core"))
                .setArg2(map.get("webview_init_time"))
                .setArg3(map.get("webview_first_create"))
                .setArgs(params)
                .build());
        Log.e("WebViewUTUtil", params.toString());
    }
}
