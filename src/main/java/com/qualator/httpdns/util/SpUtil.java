/*
 * Wraps Android SharedPreferences so each call opens the named preferences file in MODE_PRIVATE
 * and then reads, writes, removes or clears keys. Writers go through an Editor and apply(), which
 * updates the in-memory values at once and writes to disk in the background without reporting
 * success or failure. Readers return a stored value or a supplied default.
 */
package com.qualator.httpdns.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * sharedPreferences存取工具
 *
 */
public class SpUtil {

    /**
     * 存入string
     */
    public static void putString(Context context, String spName, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        // apply() returns nothing, so a failed disk write goes unnoticed by the caller.
        edit.apply();
    }

    /**
     * 取出string
     */
    public static String getString(Context context, String spName, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static String getString(Context context, String spName, String key) {
        // The missing-key default here is "" rather than null.
        return getString(context, spName, key, "");
    }

    public static void remove(Context context, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        edit.apply();
    }

    public static void clear(Context context, String spName) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        // clear() removes every key in this one file and leaves other preference files alone.
        edit.apply();
    }

    /**
     * 是否包含该key
     */
    public static boolean contains(Context context, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public static Map<String, ?> getAll(Context context, String spName) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // The returned map is a snapshot of every key and value in the file, with values of any
        // stored type.
        return sp.getAll();
    }
}
