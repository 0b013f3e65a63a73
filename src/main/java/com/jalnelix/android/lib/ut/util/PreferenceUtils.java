/*
 * Static read and write helpers over SharedPreferences for string, int, long, float and boolean
 * values. Each type has a chain of overloads that fill in defaults and end in the overload that
 * takes every argument. The file name defaults to the context's package name and the mode to
 * MODE_PRIVATE. Writes go through Editor.commit, so they finish on the calling thread and return
 * whether the write succeeded. A missing key gives the default: null for strings, -1 for int and
 * long, -1.0f for float and false for boolean.
 */
package com.jalnelix.android.lib.ut.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    /**
     * Private constructor, because the class holds only static methods.
     */
    private PreferenceUtils() {
    }

    public static boolean saveString(Context ctx, String key, String str) {
        return saveString(ctx, key, str, Context.MODE_PRIVATE);
    }

    public static boolean saveString(Context ctx, String key, String str, int mode) {
        return saveString(ctx, ctx.getPackageName(), key, str, mode);
    }

    /**
     * Commits synchronously. A null context throws here, unlike the five-argument getString.
     */
    public static boolean saveString(Context ctx, String preferenceName, String key, String str, int mode) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(preferenceName, mode).edit();
        editor.putString(key, str);
        return editor.commit();
    }

    public static String getString(Context ctx, String key) {
        return getString(ctx, key, null);
    }

    public static String getString(Context ctx, String key, String defValue) {
        return getString(ctx, ctx.getPackageName(), key, Context.MODE_PRIVATE, defValue);
    }

    /**
     * In this four-argument form the last int is the mode. The four-argument getInt takes its last
     * int as the default value instead.
     */
    public static String getString(Context ctx, String preferenceName, String key, int mode) {
        return getString(ctx, preferenceName, key, mode, null);
    }

    /**
     * Only this read checks the context: a null context gives an empty string, not defValue. An
     * unset key gives defValue.
     */
    public static String getString(Context ctx, String preferenceName, String key, int mode, String defValue) {
        if (ctx == null) {
            return "";
        }

        SharedPreferences sharedPreferences = ctx.getSharedPreferences(preferenceName, mode);
        return sharedPreferences != null ? sharedPreferences.getString(key, defValue) : "";
    }

    // 保存int
    public static boolean saveInt(Context ctx, String key, int value) {
        return saveInt(ctx, key, value, Context.MODE_PRIVATE);
    }

    // 保存int
    public static boolean saveInt(Context ctx, String key, int value, int mode) {
        return saveInt(ctx, ctx.getPackageName(), key, value, mode);
    }

    // 保存int
    public static boolean saveInt(Context ctx, String preferenceName, String key, int value, int mode) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(preferenceName, mode).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    // 获取int 默认值:-1
    public static int getInt(Context ctx, String key) {
        // A stored -1 reads the same as a missing key, so pass another default when -1 is a valid
        // value.
        return getInt(ctx, key, -1);
    }

    // 获取int
    public static int getInt(Context ctx, String key, int defVlaue) {
        return getInt(ctx, ctx.getPackageName(), key, defVlaue);
    }

    // 获取int
    public static int getInt(Context ctx, String preferenceName, String key, int defVlaue) {
        return getInt(ctx, preferenceName, key, Context.MODE_PRIVATE, defVlaue);
    }

    // 获取int
    public static int getInt(Context ctx, String preferenceName, String key, int mode, int defValue) {
        // Reading a key stored under another type, such as a string, makes SharedPreferences throw
        // ClassCastException, which is not caught here.
        SharedPreferences preferences = ctx.getSharedPreferences(preferenceName, mode);
        return preferences.getInt(key, defValue);
    }

    // 保存long
    public static boolean saveLong(Context ctx, String key, long value) {
        return saveLong(ctx, key, value, Context.MODE_PRIVATE);
    }

    // 保存long
    public static boolean saveLong(Context ctx, String key, long value, int mode) {
        return saveLong(ctx, ctx.getPackageName(), key, value, mode);
    }

    // 保存long
    public static boolean saveLong(Context ctx, String preferenceName, String key, long value, int mode) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(preferenceName, mode).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLong(Context ctx, String key) {
        return getLong(ctx, key, -1L);
    }

    public static long getLong(Context ctx, String key, long defValue) {
        return getLong(ctx, ctx.getPackageName(), key, Context.MODE_PRIVATE, defValue);
    }

    public static long getLong(Context ctx, String preferenceName, String key, int mode) {
        return getLong(ctx, preferenceName, key, mode, -1L);
    }

    public static long getLong(Context ctx, String preferenceName, String key, int mode, long defValue) {
        SharedPreferences preferences = ctx.getSharedPreferences(preferenceName, mode);
        return preferences.getLong(key, defValue);
    }

    // 保存float
    public static boolean saveFloat(Context ctx, String key, float value) {
        return saveFloat(ctx, key, value, Context.MODE_PRIVATE);
    }

    // 保存float
    public static boolean saveFloat(Context ctx, String key, float value, int mode) {
        return saveFloat(ctx, ctx.getPackageName(), key, value, mode);
    }

    // 保存float
    public static boolean saveFloat(Context ctx, String preferenceName, String key, float value, int mode) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(preferenceName, mode).edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    /**
     * Returns -1.0f for an unset key, so a stored -1.0f cannot be told apart from a missing one.
     */
    public static float getFloat(Context ctx, String key) {
        float value = getFloat(ctx, key, -1.0f);
        return value;
    }

    public static float getFloat(Context ctx, String key, float defValue) {
        float value = getFloat(ctx, ctx.getPackageName(), key, Context.MODE_PRIVATE, defValue);
        return value;
    }

    public static float getFloat(Context ctx, String preferenceName, String key, int mode) {
        float value = getFloat(ctx, preferenceName, key, mode, -1.0f);
        return value;
    }

    public static float getFloat(Context ctx, String preferenceName, String key, int mode, float defValue) {
        SharedPreferences preferences = ctx.getSharedPreferences(preferenceName, mode);
        float value = preferences.getFloat(key, defValue);
        return value;
    }

    // 保存Boolean
    public static boolean saveBoolean(Context ctx, String key, boolean value) {
        return saveBoolean(ctx, key, value, Context.MODE_PRIVATE);
    }

    public static boolean saveBoolean(Context ctx, String key, boolean value, int mode) {
        return saveBoolean(ctx, ctx.getPackageName(), key, value, mode);
    }

    public static boolean saveBoolean(Context ctx, String preferenceName, String key, boolean value, int mode) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(preferenceName, mode).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context ctx, String key) {
        return getBoolean(ctx, key, false);
    }

    /**
     * Reads the package-named file directly instead of delegating to the five-argument overload,
     * using the same file and mode as the other shortcuts.
     */
    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        SharedPreferences preferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }

    public static boolean getBoolean(Context ctx, String preferenceName, String key, boolean defValue) {
        return getBoolean(ctx, preferenceName, key, defValue, Context.MODE_PRIVATE);
    }

    /**
     * The argument order differs from the other typed getters: the default value comes before the
     * mode.
     */
    public static boolean getBoolean(Context ctx, String preferenceName, String key, boolean defValue, int mode) {
        SharedPreferences preferences = ctx.getSharedPreferences(preferenceName, mode);
        return preferences.getBoolean(key, defValue);
    }

}
