package com.jalnelix.android.lib.sugar.api.trace;

/**
 * Static trace hooks, under the name some modules are instrumented with; forwards to
 * {@link MethodTracer}.
 */
public final class MethodTrace {

    private MethodTrace() {
    }

    public static void onMethodEnter(int thresholdMillis, int maxLevel, int level, String className,
                                     String methodName, String desc) {
        MethodTracer.onMethodEnter(thresholdMillis, maxLevel, level, className, methodName, desc);
    }

    public static void onMethodExit(int maxLevel, int level, String className, String methodName, String desc) {
        MethodTracer.onMethodExit(maxLevel, level, className, methodName, desc);
    }

    public static void onMethodEnter(int thresholdMillis, int maxLevel, int level, String className,
                                     String methodName, String desc, Object thisObject) {
        MethodTracer.onEnter(thresholdMillis, maxLevel, level, className, methodName, desc, thisObject);
    }

    public static void onMethodExit(int maxLevel, int level, String className, String methodName, String desc,
                                    Object thisObject) {
        MethodTracer.onExit(maxLevel, level, className, methodName, desc, thisObject);
    }
}
