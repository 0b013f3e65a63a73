/*
 * Writes info-level log lines under the "HttpDNS" tag, but only while
 * CoreDNS.getInstance().isDebug() is true, so nothing is logged otherwise.
 */
package com.qualator.httpdns.util;

import android.util.Log;

import com.qualator.httpdns.core.CoreDNS;

/**
 * HttpDnsLog
 *
 */
public class HttpDnsLog {

    private static final String TAG = "HttpDNS";

    public static void log(String msg) {
        if (!CoreDNS.getInstance().isDebug()) {
            return;
        }
        // The "msg[ ... ]" wrapper makes leading or trailing whitespace in the message visible.
        Log.i(TAG, "msg[ " + msg + " ]");
    }

    public static void log(String msg, Throwable throwable) {
        if (!CoreDNS.getInstance().isDebug()) {
            return;
        }
        Log.i(TAG, "msg[ " + msg + " ]", throwable);
    }
}
