package com.qualator.framework.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.qualator.framework.install.HostRuntimeArgs;

/**
 * The framework's logger. Verbose and debug lines are written only in a debuggable host.
 */
public final class ZLogger {
    private static final String DEFAULT_TAG = "Zeus";
    private static final ZLogger DEFAULT = new ZLogger(DEFAULT_TAG);

    private final String tag;

    private ZLogger(String tag) {
        this.tag = tag;
    }

    public static ZLogger getDefaultLogger() {
        return DEFAULT;
    }

    public static ZLogger getLogger(String tag) {
        return new ZLogger(DEFAULT_TAG + "-" + tag);
    }

    /**
     * True when the host app is debuggable; false before the framework knows the host.
     */
    public static boolean isDebug() {
        return HostRuntimeArgs.mApplication != null
                && (HostRuntimeArgs.mApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void v(String msg) {
        if (isDebug()) {
            Log.v(tag, msg);
        }
    }

    public void d(String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }

    public void i(String msg) {
        Log.i(tag, msg);
    }

    public void w(String msg) {
        Log.w(tag, msg);
    }

    public void w(String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }

    public void e(String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
