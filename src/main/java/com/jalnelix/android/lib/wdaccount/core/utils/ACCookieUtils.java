/*
 * Moves login cookies between the stored login info and the web view cookie store. The input is a
 * JSON array whose elements are themselves JSON strings of ACCookie objects. setCookies turns each
 * element into a header string and installs them all at once, and clearLoginCookies removes
 * cookies by domain and blanks the stored cookie. clearAppCookies feeds the stored cookie JSON
 * into clearLoginCookies.
 */
package com.jalnelix.android.lib.wdaccount.core.utils;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACCookie;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.qualator.lib.webview.cookie.WDCookieManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class ACCookieUtils {

    /**
     * 设置cookie
     */
    public static void setCookies(String cookiesJson) {
        AccountUtil.getLogger().i("ACCoreUtil setCookies");
        try {
            JSONArray cooikesArray = new JSONArray(cookiesJson);
            String[] cookies = new String[cooikesArray.length()];
            for (int i = 0; i < cooikesArray.length(); i++) {
                String cookie = cooikesArray.getString(i);
                // getCookie(false) selects the non-overseas form. The array is filled completely
                // before anything is installed, so a JSONException partway through leaves the
                // cookie store untouched.
                cookies[i] = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(cookie, ACCookie.class).getCookie(false);
            }
            WDCookieManager.getInstance().setCookies(cookies);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除登录cookies
     */
    public static void clearLoginCookies(String cookiesJson) {
        try {
            JSONArray cookiesArray = new JSONArray(cookiesJson);
            // A set, so that several cookies on one domain clear that domain only once.
            Set<String> domains = new HashSet<>(cookiesArray.length());
            for (int i = 0; i < cookiesArray.length(); i++) {
                String cookieStr = cookiesArray.getString(i);
                ACCookie cookie = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(cookieStr, ACCookie.class);
                domains.add(cookie.domain);
            }
            String[] domainsParam = domains.toArray(new String[domains.size()]);
            WDCookieManager.getInstance().clearCookieByUrl(domainsParam);
            //cookies置为空
            if (ACDataManager.INSTANCE.loadLoginInfo() != null) {
                ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo();
                loginInfo.setCookie("");
                ACDataManager.INSTANCE.saveLoginInfo(loginInfo);
            }
        } catch (Throwable e) {
            AccountUtil.getLogger().e("clear login cookies failed: " + e.getMessage());
            ACMonitorManager.INSTANCE.getMonitor().trackError("clearCookie", e.getMessage());
        }
    }

    /**
     * 清除APP Cookies
     */
    public static void clearAppCookies() {
        try {
            if (ACDataManager.INSTANCE.loadLoginInfo() != null) {
                ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo();
                // The stored JSON must be read and passed before it is blanked. clearLoginCookies
                // also blanks and saves it. An empty stored string makes its JSONArray parse fail,
                // which is logged there, while this method still saves the blank value.
                ACCookieUtils.clearLoginCookies(loginInfo.getCookie());
                loginInfo.setCookie("");
                ACDataManager.INSTANCE.saveLoginInfo(loginInfo);
            }
        } catch (Exception e) {
            AccountUtil.getLogger().e("ACCoreUtl clearAppCookies error", e);
        }
    }
}
