/*
 * Installs a HookInstrumentation into the process's ActivityThread by reflection and offers
 * helpers around it. hookBackgroundActivityRecreate builds the hook, which wraps the
 * Instrumentation read through getInstrumentation, then swaps it into the mInstrumentation field.
 * resetHookState clears the pending redirect held in HookInstrumentation's static fields.
 */
package com.fenvolin.qualator.buyer.application.fastapp.hook;

import android.app.Activity;
import android.app.Instrumentation;
import android.util.Log;

public final class FastAppHook {

    public static boolean hasRedirectedInitActivity(Activity activity) {
        // A null activity yields false, so callers need not check first.
        return activity != null && HookInstrumentation.isRedirectedInitActivity(activity);
    }

    public static void resetHookState() {
        HookInstrumentation.clearPending();
    }

    public static boolean hookBackgroundActivityRecreate() {
        Log.e("FastApp_Debug", "hookBackgroundActivityRecreate called");
        // The hook is built before the already-hooked check, so a repeat call still constructs one
        // and then discards it.
        boolean result = installInstrumentation(HookInstrumentation.newHookInstance());
        Log.e("FastApp_Debug", "hookBackgroundActivityRecreate result=" + result);
        return result;
    }

    // Replaces ActivityThread.mInstrumentation with the given one unless it is already hooked.
    private static boolean installInstrumentation(Instrumentation instrumentation) {
        if (instrumentation == null) {
            return false;
        }

        Object currentActivityThread = currentActivityThread();
        if (currentActivityThread == null) {
            return false;
        }

        Instrumentation rawInstrumentation = getInstrumentation();
        if (rawInstrumentation == null) {
            return false;
        }

        // When the current Instrumentation is already a HookInstrumentation the field is left
        // alone, so wrappers do not stack on repeated calls.
        if (!(rawInstrumentation instanceof HookInstrumentation)) {
            Reflection2.on("android.app.ActivityThread")
                    .field("mInstrumentation")
                    .set(currentActivityThread, instrumentation);
        }
        return true;
    }

    private static Object currentActivityThread() {
        return Reflection2.on("android.app.ActivityThread")
                .method("currentActivityThread", new Class[0])
                .invoke(null, new Object[0]);
    }

    /**
     * Package-private so HookInstrumentation's constructor can read the Instrumentation it wraps.
     */
    static Instrumentation getInstrumentation() {
        Object currentActivityThread = currentActivityThread();
        if (currentActivityThread == null) {
            return null;
        }

        return (Instrumentation) Reflection2.on("android.app.ActivityThread")
                .field("mInstrumentation")
                .get(currentActivityThread);
    }
}
