package com.jalnelix.android.lib.ut.util;

import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;

/**
 * Debug output of the tracking library, shown only while WDUT runs in debug mode.
 */
public class Logger2 {

    public static void log(String message) {
        if (WDUT.isDebug()) {
            Log.d("WDUT", String.valueOf(message));
        }
    }
}
