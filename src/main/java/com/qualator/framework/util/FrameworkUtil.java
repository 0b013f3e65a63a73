package com.qualator.framework.util;

import android.content.Context;
import android.util.Log;

/**
 * Host app facts and diagnostics for the framework.
 */
public final class FrameworkUtil {
    private FrameworkUtil() {
    }

    /**
     * The app's version name, or "" when it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Logs the calling thread's stack, in a debuggable host.
     */
    public static void dumpStack() {
        if (ZLogger.isDebug()) {
            Log.d("Zeus", "stack", new Throwable("dumpStack"));
        }
    }
}
