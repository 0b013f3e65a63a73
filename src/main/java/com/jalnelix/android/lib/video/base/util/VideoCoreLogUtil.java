/*
 * Wraps android.util.Log so that every debug, info, warning and error call is dropped unless the
 * static DEBUG flag is true. The overloads without a tag log under the fixed TAG constant.
 */
package com.jalnelix.android.lib.video.base.util;

import android.util.Log;

public class VideoCoreLogUtil {

    private static final String TAG = "vd_video_core";
    /**
     * Defaults to false, so nothing is logged until a caller sets it; TxVideoInitialize.init
     * copies the builder's debug flag here.
     */
    public static boolean DEBUG = false;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    /**
     * The tagless overloads exist only for debug, info and error; warnings always need an explicit
     * tag.
     */
    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * The argument order here is (msg, tr), while e(String, String) takes (tag, msg), so two
     * strings always select the tagged form.
     */
    public static void e(String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(TAG, msg, tr);
        }
    }

}
