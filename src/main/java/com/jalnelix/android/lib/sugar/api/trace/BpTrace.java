package com.jalnelix.android.lib.sugar.api.trace;

/**
 * Trace hooks written by the build plugin into launch-path methods (enter, then exit on every
 * return path); forwards to {@link MethodTracer}.
 */
public final class BpTrace {

    private BpTrace() {
    }

    public static void enter(int thresholdMillis, int maxLevel, int level, String className, String methodName,
                             String desc) {
        MethodTracer.onMethodEnter(thresholdMillis, maxLevel, level, className, methodName, desc);
    }

    public static void exit(int maxLevel, int level, String className, String methodName, String desc) {
        MethodTracer.onMethodExit(maxLevel, level, className, methodName, desc);
    }
}
