package com.fenvolin.lib.statistics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The statistics library's own preferences file ("kd_statistics"), separate from the session
 * preferences. A null context reads as the default and writes nothing.
 */
public final class PreferenceStore {

    private static final String NAME = "kd_statistics";

    private PreferenceStore() {
    }

    private static SharedPreferences prefs(Context context, int mode) {
        return context.getSharedPreferences(NAME, mode);
    }

    public static String getString(Context context, String key) {
        return context == null ? null : prefs(context, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        putString(context, key, value, Context.MODE_PRIVATE);
    }

    /**
     * mode is the file's open mode; Context.MODE_MULTI_PROCESS makes other processes reread it.
     */
    @SuppressWarnings("deprecation")
    public static void putString(Context context, String key, String value, int mode) {
        if (context != null) {
            prefs(context, mode).edit().putString(key, value).commit();
        }
    }

    /** 0 when never stored. */
    public static long getLong(Context context, String key) {
        return context == null ? 0L : prefs(context, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        if (context != null) {
            prefs(context, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
        }
    }
}
