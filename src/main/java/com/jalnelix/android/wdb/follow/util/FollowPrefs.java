/*
 * Thin wrappers over one private SharedPreferences file that read and write int, long, boolean and
 * string values under caller-given keys. A missing key reads as 0, 0, "" or a boolean default. The
 * plain put methods use apply, which updates memory at once and writes to disk in the background.
 * The Sync variants use commit, which blocks the calling thread until the disk write completes.
 */
package com.jalnelix.android.wdb.follow.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FollowPrefs {
    public static final String dynamicContentGuideKey = "dynamic_content_guide_show";
    /**
     * File name shared by every accessor, so all keys written here live in one namespace.
     */
    private static final String prefsName = "com.jalnelix.android.wdb.follow";

    /**
     * A missing key and a stored 0 both read as 0.
     */
    public static int getInt4(Context context, String index) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return settings.getInt(index, 0);
    }

    public static void putInt(Context context, String index, int integer) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(index, integer);
        editor.apply();
    }

    /**
     * As with ints, a missing key and a stored 0 cannot be told apart.
     */
    public static long getLong4(Context context, String index) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return settings.getLong(index, 0l);
    }

    public static void putLong(Context context, String index, long longNumber) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(index, longNumber);
        editor.apply();
    }

    /**
     * Reads true when the key was never written, so a flag stays on until it is stored as false.
     */
    public static boolean getBooleanDefaultTrue(Context context, String index) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return settings.getBoolean(index, true);
    }

    public static boolean getBoolean5(Context context, String index, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return settings.getBoolean(index, defaultValue);
    }

    public static void putBoolean(Context context, String index, boolean bool) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(index, bool);
        editor.apply();
    }

    /**
     * Returns "" rather than null for a missing key.
     */
    public static String getString4(Context context, String index) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return settings.getString(index, "");
    }

    public static void putString(Context context, String index, String string) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(index, string);
        editor.apply();
    }

    /**
     * For values that must be on disk before the next step, since commit writes on the calling
     * thread.
     */
    public static void putBooleanSync(Context context, String index, boolean bool) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(index, bool);
        editor.commit();
    }

    public static void putStringSync(Context context, String index, String string) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(index, string);
        editor.commit();
    }

}
