package com.qualator.wdimage.imagelib.util;

import android.os.SystemClock;

/**
 * Marks a step of building a fetch in debug mode: the section (or the calling class's place when
 * none is given) with the uptime it was reached at.
 */
public class Tracer {

    private static final String TAG = "WdImageTracer";

    public static void trace(String section) {
        if (section == null) {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            section = stack.length > 3 ? stack[3].getClassName() + "." + stack[3].getMethodName() : "unknown";
        }
        DebugLog.logInfo(TAG, section + " @" + SystemClock.uptimeMillis());
    }
}
