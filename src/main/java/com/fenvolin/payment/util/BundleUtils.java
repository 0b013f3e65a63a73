/*
 * Null-tolerant Bundle readers: each returns a default when the bundle is null, and getInt and
 * getBoolean are plain aliases of getIntValue and getBooleanValue.
 */
package com.fenvolin.payment.util;

import android.os.Bundle;
import android.os.Parcelable;

public class BundleUtils {
    public static String getStringOrDefault(Bundle bundle, String key, String defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        String value = bundle.getString(key);
        // A key that is absent or mapped to null yields defaultValue; getString uses "" as that
        // default.
        return value != null ? value : defaultValue;
    }

    public static String getString(Bundle bundle, String key) {
        return getStringOrDefault(bundle, key, "");
    }

    public static Parcelable getParcelable(Bundle bundle, String key) {
        if (bundle == null) {
            return null;
        }
        return bundle.getParcelable(key);
    }

    public static boolean getBooleanValue(Bundle bundle, String key, boolean defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        return bundle.getBoolean(key, defaultValue);
    }

    public static int getIntValue(Bundle bundle, String key) {
        if (bundle == null) {
            return 0;
        }
        // Bundle.getInt returns 0 for a missing key, so a missing key and a null bundle both give
        // 0.
        return bundle.getInt(key);
    }

    public static int getInt(Bundle bundle, String key) {
        return getIntValue(bundle, key);
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        return getBooleanValue(bundle, key, defaultValue);
    }
}
