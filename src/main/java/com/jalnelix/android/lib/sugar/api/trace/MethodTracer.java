package com.jalnelix.android.lib.sugar.api.trace;

/**
 * The static entry points of the method timing that some modules are instrumented with; the
 * timing is that of {@link com.jalnelix.android.lib.sugar.api.MethodTracer}.
 */
public final class MethodTracer {
    private static final com.jalnelix.android.lib.sugar.api.MethodTracer TRACER =
            com.jalnelix.android.lib.sugar.api.MethodTracer.INSTANCE;

    private MethodTracer() {
    }

    public static void enter(int thresholdMillis, int maxLevel, int level, String className, String methodName,
                             String desc) {
        TRACER.onMethodEnter(thresholdMillis, maxLevel, level, className, methodName, desc);
    }

    public static void exit(int maxLevel, int level, String className, String methodName, String desc) {
        TRACER.onMethodExit(maxLevel, level, className, methodName, desc);
    }

    public static void onEnter(int thresholdMillis, int maxLevel, int level, String className, String methodName,
                               String desc) {
        TRACER.onMethodEnter(thresholdMillis, maxLevel, level, className, methodName, desc);
    }

    public static void onEnter(int thresholdMillis, int maxLevel, int level, String className, String methodName,
                               String desc, Object thisObject) {
        TRACER.onMethodEnter(thresholdMillis, maxLevel, level, className, methodName, desc, thisObject);
    }

    public static void onExit(int maxLevel, int level, String className, String methodName, String desc) {
        TRACER.onMethodExit(maxLevel, level, className, methodName, desc);
    }

    public static void onExit(int maxLevel, int level, String className, String methodName, String desc,
                              Object thisObject) {
        TRACER.onMethodExit(maxLevel, level, className, methodName, desc, thisObject);
    }

    public static void onMethodEnter(int thresholdMillis, int maxLevel, int level, String className,
                                     String methodName, String desc) {
        TRACER.onMethodEnter(thresholdMillis, maxLevel, level, className, methodName, desc);
    }

    public static void onMethodExit(int maxLevel, int level, String className, String methodName, String desc) {
        TRACER.onMethodExit(maxLevel, level, className, methodName, desc);
    }
}
