/*
 * Builds the Thor User-Agent as Android/<OS release> WDAPP(<app label>/<app version>) Thor/<SDK
 * version> and caches it for the process. The label is the configured alias, else a table entry
 * for the app id, else the raw id; the version is the handler's value, else the package
 * versionName. Example: release 11, alias WD and version 5.0.1 give Android/11 WDAPP(WD/5.0.1)
 * Thor/2.3.36.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.util.HashMap;

/**
 * Thor User Agent
 *
 */
final class ThorUserAgent {

    private static final Object obj = new Object();
    private static final String SDK_VERSION = "2.3.36";
    private static final String UA_FORMAT = "Android/%s WDAPP(%s/%s) Thor/%s";
    /**
     * Cached result; once from sets it, it is returned unchanged, so later changes to the alias or
     * version are not picked up.
     */
    private static String userAgent;
    /**
     * Maps app ids to short labels; getAppId also stores the configured alias here, so the table
     * can grow at runtime.
     */
    private static HashMap<String, String> DEFAULT_USER_AGETNT_APPID = new HashMap<>();

    static {
        DEFAULT_USER_AGETNT_APPID.put("com.chunfen.brand5", "BanJia");
        DEFAULT_USER_AGETNT_APPID.put("com.fenvolin.haidai", "HaiDai");
        DEFAULT_USER_AGETNT_APPID.put("com.fenvolin.qualator.buyer", "WDBuyer");
        DEFAULT_USER_AGETNT_APPID.put("com.geili.fenvolin", "KD");
        DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.container", "PPS");
        DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.campus", "WDCampus");
        DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.sword", "VDSword");
        DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.tuwen", "VDTuwen");
        DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.jobber", "WDJobber");
        DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.pos", "WDPos");
        DEFAULT_USER_AGETNT_APPID.put("com.jalnelix.minishop", "WDMiniShop");
        DEFAULT_USER_AGETNT_APPID.put("com.fenvolin.weishop", "WD");
        DEFAULT_USER_AGETNT_APPID.put("com.fangxin.assessment", "fangxin");
    }

    /**
     * getAppId 获取 Appid
     *
     * @return app id
     */
    private static String getAppId(Context context) {
        String appId = ThorManager.getInstance().getAppId();
        String appAplias = ThorManager.getInstance().getAppAplias();
        if (!TextUtils.isEmpty(appAplias)) {
            DEFAULT_USER_AGETNT_APPID.put(appId, appAplias);
            return appAplias;
        } else {
            // fall back to the built-in alias table, then to the raw app id
            String ua = DEFAULT_USER_AGETNT_APPID.get(appId);
            if (!TextUtils.isEmpty(ua)) {
                return ua;
            } else {
                return appId;
            }
        }

    }

    private static String getAppVersion(Context context) {
        if (context == null) {
            // With no context there is no version to read, and String.format then writes the word
            // null into the agent.
            return null;
        }
        if (ThorManager.getInstance().getConfiguration().getAppVersionHandler() != null) {
            if (!TextUtils.isEmpty(ThorManager.getInstance().getConfiguration().getAppVersionHandler()
                    .getAppVersion(context))) {
                return ThorManager.getInstance().getConfiguration().getAppVersionHandler()
                        .getAppVersion(context);
            }
        }
        PackageManager pm = context.getPackageManager();
        try {
            return PrivacyProxyCall.Proxy.getPackageInfo(pm, context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Lookup failures, such as a missing package, give the text unknown instead of failing
            // the whole agent.
            return "unknown";
        }

    }

    public static String from(Context context) {

        // Fast path without locking; the synchronized block rechecks so only one caller formats
        // the string, and the context of that first call fixes the result for every later caller.
        if (userAgent != null)
            return userAgent;

        synchronized (obj) {
            if (userAgent == null) {
                userAgent = String.format(UA_FORMAT,
                        Build.VERSION.RELEASE,
                        getAppId(context),
                        getAppVersion(context),
                        SDK_VERSION);
            }

        }

        return userAgent;
    }
}
