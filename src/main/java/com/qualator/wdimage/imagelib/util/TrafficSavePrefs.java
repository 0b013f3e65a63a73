/*
 * Stores the traffic-save switch as a boolean in the private "wd_image" SharedPreferences file; a
 * read returns enabled when nothing has been written yet, and writes go through apply, so they
 * persist asynchronously.
 */
package com.qualator.wdimage.imagelib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class TrafficSavePrefs {
    private static final String PREFS_NAME = "wd_image";
    private static final String TRAFFIC_SAVE_KEY = "isTrafficSave";

    public static boolean isTrafficSaveEnabled(Context context) {
        return getPrefs(context).getBoolean(TRAFFIC_SAVE_KEY, true);
    }

    public static void setTrafficSaveEnabled(Context context, boolean enable) {
        getPrefs(context).edit().putBoolean(TRAFFIC_SAVE_KEY, enable).apply();
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
