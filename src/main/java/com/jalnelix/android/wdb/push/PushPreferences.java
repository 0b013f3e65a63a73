/*
 * Reads and writes single typed values in a private SharedPreferences file named
 * "preference_push". Each put method opens an editor, writes one key and commits synchronously,
 * returning whether the commit succeeded. Each get method without a default passes a fixed
 * fallback to its overload, which reads the key directly.
 */
package com.jalnelix.android.wdb.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送SP存储
 */
class PushPreferences {

    // 首选项
    private final static String PREFERENCE_NAME = "preference_push";

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes to storage before returning and blocks the calling thread until then; its
        // false result reports a failed write.
        return editor.commit();
    }

    public static String getString(Context context, String key) {
        // A missing key returns null.
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getInt(Context context, String key) {
        // The fallback is -1, so a stored -1 cannot be told apart from a missing key.
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLong(Context context, String key) {
        // The fallback is -1L, which has the same ambiguity as getInt.
        return getLong(context, key, -1L);
    }

    public static long getLong(Context context, String key, long defValue) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static float getFloat(Context context, String key) {
        // The fallback is -1.0f.
        return getFloat(context, key, (float) -1.0);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getFloat(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // The fallback is false, so a stored false looks the same as a missing key.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

}
