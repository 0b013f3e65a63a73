package com.qualator.framework.util;

import android.util.Log;

/**
 * Logger of the host contexts; debug lines follow ZLogger's debug switch.
 */
public final class Logger {
    private static final Logger INSTANCE = new Logger("Zeus-Host");

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger() {
        return INSTANCE;
    }

    public void debug(String msg) {
        if (ZLogger.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public void info(String msg) {
        Log.i(tag, msg);
    }

    public void error(String msg) {
        Log.e(tag, msg);
    }

    public void error(String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
