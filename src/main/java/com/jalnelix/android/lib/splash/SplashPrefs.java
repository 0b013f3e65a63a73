package com.jalnelix.android.lib.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

/**
 * Static helpers over one private preferences file. Numbers and booleans are stored as their
 * string form, so each getter parses text; a key written by putStringSet cannot be read as a
 * string, and such reads fall back to the default.
 */
final class SplashPrefs {
    private SplashPrefs() {}

    /**
     * Filled on first use; later calls reuse it whatever Context they pass.
     */
    private static SharedPreferences prefs;
    private static final String PREFS_NAME = "Splash";

    /**
     * 存储字符串
     * @param context 上下文
     * @param key 字符串的key
     * @param value 字符串的value
     */
    static void putString(Context context, String key, String value) {
        // Stored through putObject, which ignores an empty key or a null value.
        putObject(context, key, value);
    }

    /**
     * 存储字符串的Set
     * @param context 上下文
     * @param key key
     * @param values values
     */
    static void putStringSet(Context context, String key, Set<String> values) {
        // An empty or null key writes nothing.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = SplashPrefs.getPrefs(context).edit();
        editor.putStringSet(key, values);
        editor.apply();
    }

    /**
     * 读取字符串Set
     * @param context 上下文
     * @param key key
     * @return 字符串Set
     */
    static Set<String> getStringSet2(Context context, String key) {
        // Returns null when the key is absent.
        return SplashPrefs.getPrefs(context).getStringSet(key, null);
    }

    /**
     * 读取字符串
     * @param context 上下文
     * @param key 字符串的key
     * @return 字符串的value
     */
    static String getString2(Context context, String key) {
        return getStringOrDefault(context, key, null);
    }

    /**
     * 读取字符串
     * @param context 上下文
     * @param key key
     * @param defaultValue 默认的value
     * @return value
     */
    static String getStringOrDefault(Context context, String key, String defaultValue) {
        String val;
        try {
            // An empty stored string counts as missing, so both cases return defaultValue.
            val = SplashPrefs.readString(context, key, defaultValue);
            if (!TextUtils.isEmpty(val)) {
                return val;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * 存储Integer
     * @param context 上下文
     * @param key Integer的key
     * @param value Integer的value
     */
    static void putInt(Context context, String key, int value) {
        // Kept as text, e.g. 42 is stored as "42" and getInt parses it back.
        putObject(context, key, "" + value);
    }

    /**
     * 读取Integer
     * @param context 上下文
     * @param key Integer的key
     * @param defaultValue Integer的默认值
     * @return Integer的value
     */
    static int getInt(Context context, String key, int defaultValue) {
        String val;
        try {
            // Text that is not a number, or a key holding a non-string value, throws here and
            // yields defaultValue.
            val = SplashPrefs.readString(context, key, "" + defaultValue);
            if (!TextUtils.isEmpty(val)) {
                return Integer.parseInt(val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * 存储Long
     * @param context 上下文
     * @param key Long的key
     * @param value Long对应的value
     */
    static void putLong(Context context, String key, long value) {
        putObject(context, key, "" + value);
    }

    /**
     * 读取Long
     * @param context 上下文
     * @param key Long的key
     * @param defaultValue Long的默认值
     * @return Long
     */
    static long getLong(Context context, String key, long defaultValue) {
        String val;
        try {
            val = SplashPrefs.readString(context, key, "" + defaultValue);
            if (!TextUtils.isEmpty(val)) {
                return Long.parseLong(val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * 存储boolean
     * @param context 上下文
     * @param key  boolean的key
     * @param value 布尔值
     */
    static void putBoolean(Context context, String key, boolean value) {
        putObject(context, key, String.valueOf(value));
    }

    /**
     * 读取boolean
     * @param context 上下文
     * @param key boolean的key
     * @param defaultValue boolean的默认值
     * @return boolean值
     */
    static boolean getBoolean(Context context, String key, boolean defaultValue) {
        String val;
        try {
            val = SplashPrefs.readString(context, key, "" + defaultValue);
            if (!TextUtils.isEmpty(val)) {
                // Any stored text other than "true" (case ignored) reads as false, not as the
                // default.
                return Boolean.parseBoolean(val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * 存储Float
     * @param context 上下文
     * @param key Float的key
     * @param value Float对应的value
     */
    static void putFloat(Context context, String key, float value) {
        putObject(context, key, String.valueOf(value));
    }

    /**
     * 读取Float
     * @param context 上下文
     * @param key Float的key
     * @param defaultValue Float的默认值
     * @return Float的value
     */
    static float getFloat(Context context, String key, float defaultValue) {
        String val;
        try {
            val = SplashPrefs.readString(context, key, "" + defaultValue);
            if (!TextUtils.isEmpty(val)) {
                return Float.parseFloat(val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * 存储Object
     * @param context 上下文
     * @param key Object的key
     * @param value Object的value
     */
    static void putObject(Context context, String key, Object value) {
        // A null value is skipped rather than clearing the key; use remove() for that.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        SharedPreferences.Editor editor = SplashPrefs.getPrefs(context).edit();
        // apply() writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        editor.putString(key, String.valueOf(value));
        editor.apply();
    }

    /**
     * 读取String
     * @param context 上下文
     * @param key 读取的key
     * @param defaultValue 默认的value
     * @return value
     */
    static String readString(Context context, String key, String defaultValue) {
        String val;
        val = getPrefs(context).getString(key, defaultValue);
        return val;
    }

    /**
     * 删除
     * @param context 上下文
     * @param key key
     */
    static void remove(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = SplashPrefs.getPrefs(context).edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * The first call fixes the file for the whole process, so that call needs a non-null context.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs != null) {
            return prefs;
        }
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs;
    }
}
