package com.jalnelix.android.lib.ut.util;

import android.content.Context;

/**
 * The tracking library's values in the app's preferences (the file named after the package,
 * see {@link PreferenceUtils}).
 */
public class UTPreferences {

    public static String read(Context context, String key) {
        return PreferenceUtils.getString(context, key);
    }

    public static String getString(Context context, String key) {
        return PreferenceUtils.getString(context, key);
    }

    public static String getString(Context context, String key, String defValue) {
        return PreferenceUtils.getString(context, key, defValue);
    }

    public static boolean putString(Context context, String key, String value) {
        return PreferenceUtils.saveString(context, key, value);
    }

    public static boolean putString(Context context, String key, String value, int mode) {
        return PreferenceUtils.saveString(context, key, value, mode);
    }
}
