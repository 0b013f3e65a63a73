/*
 * Writes debug log lines and can print the class, method and line of the two frames above it on
 * the stack. All of it is gated by a flag read from DebugUtils once, when the class loads, so
 * later changes to that setting are not seen.
 */
package com.jalnelix.android.lib.media.base.util;

import android.util.Log;

public class DebugLogger {
    private static final String loggerTag = "Logger";

    /**
     * Captured at class initialisation; every logging method here does nothing while it is false.
     */
    private static boolean debugEnabled = DebugUtils.isDebugEnabled();

    public static void logCallerStack() {
        StackTraceElement[] stackTraceList = Thread.currentThread().getStackTrace();
        // Relies on the runtime's getStackTrace layout putting this method's invoker at index 3
        // and that invoker's caller at index 4; the length check makes sure index 4 exists.
        if (stackTraceList != null && stackTraceList.length > 4) {

            StackTraceElement caller = stackTraceList[3];
            DebugLogger.logMessage("===============被调用==分割线===============");
            DebugLogger.logMessage("被调用方===>" + caller.getClassName());
            DebugLogger.logMessage("被调用方法===>" + caller.getMethodName());
            DebugLogger.logMessage("被调用行数===>" + caller.getLineNumber());

            StackTraceElement callee = stackTraceList[4];
            DebugLogger.logMessage("===============调用分割线===============");
            DebugLogger.logMessage("调用方===>" + callee.getClassName());
            DebugLogger.logMessage("调用方法===>" + callee.getMethodName());
            DebugLogger.logMessage("调用行数===>" + callee.getLineNumber());
        }
    }

    public static void logMessage(String message) {
        if (debugEnabled) {
            Log.d(loggerTag, message);
        }
    }

    public static void logWithTag(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void logDebugMessage(String message) {
        if (debugEnabled) {
            Log.d(loggerTag, message);
        }
    }

    public static void logDebugWithTag(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void logErrorWithTag(String tag, String message) {
        if (debugEnabled) {
            Log.e(tag, message);
        }
    }

}
