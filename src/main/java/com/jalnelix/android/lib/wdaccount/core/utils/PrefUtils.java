package com.jalnelix.android.lib.wdaccount.core.utils;

import android.content.Context;

/**
 * Short names for the account library's preferences, kept in the library's own preference file
 * through PreferenceUtils.
 */
public class PrefUtils {

    public static void putString(String key, String value) {
        PreferenceUtils.saveDefaultString(key, value);
    }

    public static void put(String key, Object value) {
        PreferenceUtils.saveDefaultString(key, String.valueOf(value));
    }

    public static String getString(String key, String defValue) {
        return PreferenceUtils.loadDefaultString(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return PreferenceUtils.loadDefaultStringWithContext(context, key, defValue);
    }

    /**
     * Reads a key of another preference file, such as an older store's.
     */
    public static String getString(String preferences, String key, String defValue) {
        return PreferenceUtils.loadStringFromPrefs(preferences, key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return PreferenceUtils.loadDefaultInt(key, defValue);
    }

    public static void remove(String key) {
        PreferenceUtils.removeDefaultKey(key);
    }

    /**
     * Removes a key of another preference file, such as an older store's.
     */
    public static void remove(String key, String preferences) {
        PreferenceUtils.removeKeyFromPrefs(key, preferences);
    }
}
