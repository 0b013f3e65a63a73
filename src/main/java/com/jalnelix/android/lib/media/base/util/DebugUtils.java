package com.jalnelix.android.lib.media.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.jalnelix.android.lib.media.base.SdkContext;

/**
 * Debug switches of the media module: on only in a debuggable build, where "debug.*" system
 * properties override the defaults.
 */
public final class DebugUtils {

    private DebugUtils() {
    }

    public static boolean isDebug() {
        Context context = SdkContext.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isDebugMode() {
        return isDebug();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        String value = isDebug() ? getSystemProperty(key) : null;
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    private static String getSystemProperty(String key) {
        try {
            String value = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
            return value == null || value.isEmpty() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }

    public static long getLong(String key, long defValue) {
        String value = isDebug() ? getSystemProperty(key) : null;
        if (value == null) {
            return defValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
