package com.qualator.lib.connect.utils;

import android.content.Context;

/**
 * Which process of the app the code runs in.
 */
public final class ProcessUtils {
    private ProcessUtils() {
    }

    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        return context.getPackageName().equals(ConnectUtils.getCurProcessName(context));
    }
}
