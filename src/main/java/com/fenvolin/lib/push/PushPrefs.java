package com.fenvolin.lib.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push library's small settings, in the "kdpush" preferences.
 */
class PushPrefs {
    private static final String NAME = "kdpush";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }
}
