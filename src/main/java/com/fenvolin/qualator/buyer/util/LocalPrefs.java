package com.fenvolin.qualator.buyer.util;

import android.content.Context;

/**
 * Small values kept on the device in the app's default preferences.
 */
public class LocalPrefs {

    private LocalPrefs() {
    }

    public static void putString(Context context, String key, String value) {
        FileUtil.saveString(context, key, value);
    }

    public static void putLong(Context context, String key, long value) {
        FileUtil.saveLong(context, key, value);
    }

    public static void remove(Context context, String key) {
        FileUtil.clearValue(context, key);
    }
}
