package com.jalnelix.expcommunity.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The community's switches kept on the device (topic check and push settings, red spots).
 */
public final class PrefUtils {

    private static final String PREF_NAME = "wd_exp_community";

    private PrefUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
