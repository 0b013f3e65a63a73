package com.fenvolin.lib.utils;

import android.content.Context;

/**
 * The app's version name (see {@link AppUtils#getAppVersion(Context)}).
 */
public class AppVersionUtil {

    public static String getVersionName(Context context) {
        return AppUtils.getAppVersion(context);
    }
}
