/*
 * Debug logging helpers that write to logcat only when DebugConfig2 reported debugging enabled;
 * the flag is read once at class load, so later changes have no effect. log and logDebug both use
 * the "Logger" tag, while the WithTag variants take the tag from the caller.
 */
package com.jalnelix.android.lib.media.base.util;

import android.util.Log;

/**
 * debug 日志及相关方法
 */
public class Logger2 {
    private static final String TAG = "Logger";
    private static boolean enabled = DebugConfig2.isEnabled();

    public static void logCallerStack() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Index 3 is taken as the method that called logCallerStack and index 4 as that method's
        // caller, since on Android the first frames are the stack-trace calls and logCallerStack
        // itself; at least five frames are required.
        if (elements != null && elements.length > 4) {
            StackTraceElement callerStack = elements[3];
            log("===============被调用==分割线===============");
            log("被调用方===>" + callerStack.getClassName());
            log("被调用方法===>" + callerStack.getMethodName());
            log("被调用行数===>" + callerStack.getLineNumber());

            StackTraceElement callStack = elements[4];
            log("===============调用分割线===============");
            log("调用方===>" + callStack.getClassName());
            log("调用方法===>" + callStack.getMethodName());
            log("调用行数===>" + callStack.getLineNumber());
        }
    }

    public static void log(String content) {
        if (enabled) {
            Log.d(TAG, content);
        }
    }

    public static void logWithTag(String tag, String content) {
        if (enabled) {
            Log.d(tag, content);
        }
    }

    public static void logDebug(String content) {
        if (enabled) {
            Log.d(TAG, content);
        }
    }


    public static void logDebugWithTag(String tag, String content) {
        if (enabled) {
            Log.d(tag, content);
        }
    }
}
