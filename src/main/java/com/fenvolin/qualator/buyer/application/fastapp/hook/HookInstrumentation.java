/*
 * Diverts activity creation to the init activity until FastAppStatus reports the app ready, then
 * hands the diverted activity's saved state to the real activity once that is created. newActivity
 * records the requested class name in pendingActivityName and instantiates the init class instead.
 * The create callbacks recognise that instance through isRedirectedInitActivity, stash its icicle
 * in pendingSavedState and run it with no saved state. When a later activity's component matches
 * the pending name, it is created with the stashed bundle and both static fields are cleared.
 */
package com.fenvolin.qualator.buyer.application.fastapp.hook;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import com.fenvolin.qualator.buyer.application.FastAppStatus;
import com.fenvolin.qualator.buyer.util.AppUtil;

final class HookInstrumentation extends InstrumentationWrapper {

    public static final String INIT_ACTIVITY = "com.fenvolin.qualator.buyer.activity.WDInitActivity";
    public static final String RECOVERY_ACTIVITY = "com.fenvolin.qualator.buyer.activity.WDRecoveryActivity";
    public static final String OFFLINE_ACTIVITY = "com.fenvolin.lib.gtpush.OfflineActivity";
    public static final String NFC_ACTIVITY = "com.jalnelix.android.wdb.business.common.WdbNFCReaderActivity";
    /**
     * Only one redirect is remembered: a second redirect before the first is resumed overwrites
     * the name, and clearPending resets both fields.
     */
    private static String pendingActivityName = null;
    private static Bundle pendingSavedState = null;

    // True when an init activity instance was created in place of another component.
    static boolean isRedirectedInitActivity(Activity activity) {
        // The instance's class is the init activity, but its component names another class. For
        // example, a redirected request for a MainActivity gives class WDInitActivity and
        // component MainActivity, so the result is true.
        return INIT_ACTIVITY.equals(activity.getClass().getName())
                && !INIT_ACTIVITY.equals(activity.getComponentName().getClassName());
    }

    static void clearPending() {
        pendingActivityName = null;
        pendingSavedState = null;
    }
    private HookInstrumentation() {
        // Wraps whichever Instrumentation is installed at construction time, so an instance must
        // be built before it is swapped into the ActivityThread.
        super(FastAppHook.getInstrumentation());
    }

    public static Instrumentation newHookInstance() {
        return new HookInstrumentation();
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // Readiness is checked on every creation, so activities created after the status flips are
        // built normally.
        boolean initFinished = FastAppStatus.isFastAppReady();
        Log.e("FastApp_Debug", "newActivity className=" + className + ", initFinished=" + initFinished + ", state=" + FastAppStatus.describeStatus());
        if (!initFinished) {
            // Until initialization finishes, other activities are replaced by the init activity.
            if (!className.equals(INIT_ACTIVITY)
                    && !className.equals(RECOVERY_ACTIVITY)
                    && !className.equals(OFFLINE_ACTIVITY)
                    && !className.equals(NFC_ACTIVITY)
                    && !AppUtil.isBrandPushActivity(className)) {
                // Init, recovery, offline, NFC and brand-push classes pass through. Any other
                // class name is remembered here so the matching activity created later can receive
                // the held-back state.
                pendingActivityName = className;
                // Loads the init class through the same class loader and calls its no-argument
                // constructor; the intent is not used for this instance.
                return (Activity) cl.loadClass(INIT_ACTIVITY).newInstance();
            } else {
                return super.newActivity(cl, className, intent);
            }
        } else {
            return super.newActivity(cl, className, intent);
        }
    }

    // The saved state of a redirected activity is kept back and handed to the original activity later.
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        if (isRedirectedInitActivity(activity)) {
            pendingSavedState = icicle;
            // Null is passed because the stored bundle belongs to the requested activity, not to
            // the init activity.
            super.callActivityOnCreate(activity, null, persistentState);
        } else if (pendingActivityName != null && activity.getComponentName().getClassName().equals(pendingActivityName)) {
            // The name is cleared before the create call and the bundle after it, so only the
            // first matching instance receives the stored state.
            pendingActivityName = null;
            super.callActivityOnCreate(activity, pendingSavedState, persistentState);
            pendingSavedState = null;
        } else {
            super.callActivityOnCreate(activity, icicle, persistentState);
        }
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        // Same routing as the PersistableBundle overload; both overloads share the static pending
        // fields.
        if (isRedirectedInitActivity(activity)) {
            pendingSavedState = icicle;
            super.callActivityOnCreate(activity, null);
        } else if (pendingActivityName != null && activity.getComponentName().getClassName().equals(pendingActivityName)) {
            pendingActivityName = null;
            super.callActivityOnCreate(activity, pendingSavedState);
            pendingSavedState = null;
        } else {
            super.callActivityOnCreate(activity, icicle);
        }
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState, PersistableBundle persistentState) {
        if (isRedirectedInitActivity(activity)) {
            // Restoring is skipped for the redirected instance because its bundle describes
            // another activity.
            return;
        }
        super.callActivityOnRestoreInstanceState(activity, savedInstanceState, persistentState);
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        if (isRedirectedInitActivity(activity)) {
            return;
        }
        super.callActivityOnRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle savedInstanceState, PersistableBundle persistentState) {
        if (isRedirectedInitActivity(activity)) {
            // Post-create also receives null, matching the null passed to onCreate for this
            // instance.
            super.callActivityOnPostCreate(activity, null, persistentState);
        } else {
            super.callActivityOnPostCreate(activity, savedInstanceState, persistentState);
        }
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle savedInstanceState) {
        if (isRedirectedInitActivity(activity)) {
            super.callActivityOnPostCreate(activity, null);
        } else {
            super.callActivityOnPostCreate(activity, savedInstanceState);
        }
    }
}
