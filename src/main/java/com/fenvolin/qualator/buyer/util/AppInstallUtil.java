package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * When this install of the app was first set up and first started, and the version it was installed
 * as; kept once, at the first start.
 */
public class AppInstallUtil {

    private static final String PREFS = "app_install";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_FIRST_START = "first_start_time";
    private static final String KEY_INSTALL_VERSION = "install_version";

    private AppInstallUtil() {
    }

    public static void trackAppInstallTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.contains(KEY_FIRST_START)) {
            return;
        }
        long now = System.currentTimeMillis();
        long installTime = now;
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.firstInstallTime > 0) {
                installTime = info.firstInstallTime;
            }
            version = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.getLogger().w(e.getMessage(), e);
        }
        prefs.edit().putLong(KEY_INSTALL_TIME, installTime).putLong(KEY_FIRST_START, now)
                .putString(KEY_INSTALL_VERSION, version).apply();
    }

    public static long getInstallTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_INSTALL_TIME, 0L);
    }
}
