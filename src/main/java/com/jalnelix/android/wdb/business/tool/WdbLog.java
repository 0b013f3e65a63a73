/*
 * Forwards info, debug and error messages to the Android log only while BPluginDebugUtil.isDebug()
 * returns true, using the shared LOG_TAG when no tag is given.
 */
package com.jalnelix.android.wdb.business.tool;

import android.util.Log;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;

public class WdbLog {

    /**
     * Public and not final, so any caller can change the tag used by the one-argument methods.
     */
    public static String LOG_TAG = "wdb_log";

    public static void i(String msg) {
        i(LOG_TAG, msg);
    }

    public static void d(String msg) {
        d(LOG_TAG, msg);
    }

    public static void e(String msg) {
        e(LOG_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if(BPluginDebugUtil.isDebug()){
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if(BPluginDebugUtil.isDebug()){
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if(BPluginDebugUtil.isDebug()){
            Log.e(tag, msg);
        }
    }

}
