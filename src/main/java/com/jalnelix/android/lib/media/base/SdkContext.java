/*
 * Keeps the application Context in a static field so library code can reach it anywhere, and reads
 * the app's version name through it. Until init runs, getContext returns null and getVersionName
 * returns null without a lookup. A failed lookup is printed and also yields null. init stores
 * getApplicationContext(), so the field does not keep an Activity that was passed in.
 */
package com.jalnelix.android.lib.media.base;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

public final class SdkContext {

    public static final String MODULE_NAME = "create_SDK";
    private static final String CONTEXT_TAG = "CreateSDKContext";

    /**
     * Application context
     */
    private static Context appContext;

    public static void init(Context context) {
        // Application context
        appContext = context.getApplicationContext();
    }

    /**
     * 获取Application context
     *
     * @return Application Context
     */
    public static Context getContext() {
        return appContext;
    }

    public static String getVersionName() {
        String versionName = null;
        if (appContext != null) {
            try {
                PackageInfo packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(appContext.getPackageManager(), appContext.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }
}
