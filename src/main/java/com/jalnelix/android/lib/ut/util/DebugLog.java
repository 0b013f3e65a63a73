/*
 * Logs an error to logcat under tag WDUT only when WDUT.isDebug is true; a null message prints as
 * "null".
 */
package com.jalnelix.android.lib.ut.util;

import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;

public class DebugLog {

    public static void logError(String error){
        if (WDUT.isDebug()) {
            Log.e("WDUT", String.valueOf(error));
        }
    }

}
