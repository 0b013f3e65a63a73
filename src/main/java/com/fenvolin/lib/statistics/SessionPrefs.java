package com.fenvolin.lib.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The analysis library's saved values (session, configuration, log counters), in one preference
 * file.
 */
public final class SessionPrefs {
    private static final String FILE_NAME = "fenvolin_analysis_session";

    private SessionPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return context == null ? null : prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        if (context != null) {
            prefs(context).edit().putString(key, value).apply();
        }
    }

    public static String get(Context context, String key) {
        return getString(context, key);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        return context == null ? defValue : prefs(context).getInt(key, defValue);
    }

    /** Writes synchronously; false when there is no context or the write failed. */
    public static boolean putInt(Context context, String key, int value) {
        if (context == null) {
            return false;
        }
        return prefs(context).edit().putInt(key, value).commit();
    }

    /** Saves a number as a long, any other value as text. */
    public static void putValue(Context context, String key, Object value) {
        if (context == null) {
            return;
        }
        if (value instanceof Number) {
            prefs(context).edit().putLong(key, ((Number) value).longValue()).apply();
        } else {
            prefs(context).edit().putString(key, value == null ? null : value.toString()).apply();
        }
    }

    /** The number under key in the JSON object saved under shareKey. */
    public static int getIntOfKeys(Context context, String shareKey, String key, int defValue) {
        String json = getString(context, shareKey);
        if (json == null) {
            return defValue;
        }
        try {
            return new JSONObject(json).optInt(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }
}
