/*
 * Lets callers reach FastAppController and FastAppConfigManager by class name at run time, so they
 * need no compile-time link to them. Each method looks up the class, fetches the singleton through
 * getInstance where needed, and invokes the target by reflection. Any Throwable, including a
 * missing class or method, is swallowed.
 */
package com.fenvolin.qualator.buyer.application;

public class FastAppControllerReflect {
    /**
     * On failure the listener is never registered and is never called.
     */
    public static void subscribe(FastAppStartListener listener) {
        try {
            Class clz = Class.forName("com.fenvolin.qualator.buyer.application.FastAppController");
            final Object instance = clz.getMethod("getInstance").invoke(null);
            clz.getMethod("subscribe", FastAppStartListener.class).invoke(instance, listener);
        } catch (Throwable e) {
            //ignore
        }
    }

    public static void unSubscribe(FastAppStartListener listener) {
        try {
            Class clz = Class.forName("com.fenvolin.qualator.buyer.application.FastAppController");
            final Object instance = clz.getMethod("getInstance").invoke(null);
            clz.getMethod("unSubscribe", FastAppStartListener.class).invoke(instance, listener);
        } catch (Throwable e) {
            //ignore
        }
    }

    public static boolean isStartSuccess() {
        boolean startSuccess = false;
        try {
            Class clz = Class.forName("com.fenvolin.qualator.buyer.application.FastAppController");
            final Object instance = clz.getMethod("getInstance").invoke(null);
            // A null result or any failure leaves the answer false, so callers see "not started"
            // when the controller is absent.
            Boolean startSuccessB = (Boolean) clz.getMethod("isStartSuccess").invoke(instance);
            if (startSuccessB != null) {
                startSuccess = startSuccessB;
            }
        } catch (Throwable e) {
            //ignore
        }
        return startSuccess;
    }

    /**
     * Whether fast start is switched on; false whenever the lookup or invocation fails.
     */
    public static boolean isEnable() {
        try {
            Class clz = Class.forName("com.fenvolin.qualator.buyer.application.FastAppConfigManager");
            // getDeclaredMethod with setAccessible reaches isEnable even if it is not public, and
            // Boolean.TRUE.equals turns a null result into false.
            java.lang.reflect.Method method = clz.getDeclaredMethod("isEnable");
            method.setAccessible(true);
            return Boolean.TRUE.equals(method.invoke(null));
        } catch (Throwable e) {
            return false;
        }
    }
}
