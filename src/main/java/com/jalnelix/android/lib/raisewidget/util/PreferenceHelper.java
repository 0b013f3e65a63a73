package com.jalnelix.android.lib.raisewidget.util;

import android.content.Context;

/**
 * The widget's small settings, kept in its own preferences file.
 */
public final class PreferenceHelper {
    private static final String NAME = "raise_widget";

    private PreferenceHelper() {
    }

    public static String get(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
