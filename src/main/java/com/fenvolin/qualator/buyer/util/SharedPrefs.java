package com.fenvolin.qualator.buyer.util;

import android.content.Context;

/**
 * Reads of named preference files, through {@link FileUtil} where they are written.
 */
public class SharedPrefs {

    private SharedPrefs() {
    }

    public static boolean getBoolean(Context context, String fileName, String key, boolean defaultValue) {
        return FileUtil.loadBoolean(context, fileName, key, defaultValue);
    }
}
