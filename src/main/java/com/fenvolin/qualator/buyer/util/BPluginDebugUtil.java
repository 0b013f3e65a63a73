package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Whether the running build is a debuggable one. {@link #synIsDebug(Context)} reads the flag from the
 * application info once at start; until then the app counts as a release build.
 */
public class BPluginDebugUtil {

    private static volatile boolean debug = false;

    private BPluginDebugUtil() {
    }

    public static void synIsDebug(Context context) {
        if (context == null) {
            return;
        }
        ApplicationInfo info = context.getApplicationInfo();
        debug = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return debug;
    }
}
