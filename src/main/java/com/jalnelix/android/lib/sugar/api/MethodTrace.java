package com.jalnelix.android.lib.sugar.api;

/**
 * Entry points the build plugin writes into traced methods, forwarding to {@link MethodTracer}:
 * {@code MethodTrace.instance.enter/exit} in instance methods and {@code MethodTrace.Hooks} in
 * static ones.
 */
public final class MethodTrace {

    public static final MethodTrace instance = new MethodTrace();

    private MethodTrace() {
    }

    public void enter(int thresholdMillis, int maxLevel, int level, String className, String methodName, String desc) {
        MethodTracer.INSTANCE.onMethodEnter(thresholdMillis, maxLevel, level, className, methodName, desc);
    }

    public void exit(int maxLevel, int level, String className, String methodName, String desc) {
        MethodTracer.INSTANCE.onMethodExit(maxLevel, level, className, methodName, desc);
    }

    /** The static-method hooks. */
    public static final class Hooks {

        private Hooks() {
        }

        public static void onStaticMethodEnter(int thresholdMillis, int maxLevel, int level, String className,
                                               String methodName, String desc) {
            MethodTracer.INSTANCE.onMethodEnter(thresholdMillis, maxLevel, level, className, methodName, desc);
        }

        public static void onStaticMethodExit(int maxLevel, int level, String className, String methodName,
                                              String desc) {
            MethodTracer.INSTANCE.onMethodExit(maxLevel, level, className, methodName, desc);
        }

        public static void onMethodEnter(int thresholdMillis, int maxLevel, int level, String className,
                                         String methodName, String desc, Object thisObject) {
            MethodTracer.INSTANCE.onMethodEnter(thresholdMillis, maxLevel, level, className, methodName, desc, thisObject);
        }

        public static void onMethodExit(int maxLevel, int level, String className, String methodName, String desc,
                                        Object thisObject) {
            MethodTracer.INSTANCE.onMethodExit(maxLevel, level, className, methodName, desc, thisObject);
        }
    }
}
