/*
 * Keeps one process-wide LiveApp that can hook Android activity lifecycle callbacks onto the
 * global Application. Each callback logs the activity's local class name. Resuming a
 * WDBLivePullActivity also closes the LiveFloatUtil floating window if it is showing. Callers get
 * the object through getInstance and then call registerActivityLifecycleCallbacks, where the
 * hasRegister flag stops later calls from adding a second listener.
 */
package com.jalnelix.android.wdb.melrelor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.fenvolin.Globals;
import com.jalnelix.android.wdb.melrelor.activity.WDBLivePullActivity;
import com.jalnelix.android.wdb.melrelor.floatwindow.LiveFloatUtil;

public class LiveApp {

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * constructed LiveApp. The second null check inside the lock stops two racing threads from
     * each creating one.
     */
    private volatile static LiveApp sInstance;

    private final static Object LOCK = new Object();
    private int activityAount = 0;
    private boolean isOpenLiveBefore = false;
    private volatile boolean hasRegister = false;
    // 应用是否处于前台，默认为false
    public boolean isForeground = false;

    private LiveApp() {
    }

    public static LiveApp getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new LiveApp();
                }
            }
        }
        return sInstance;
    }

    public void registerActivityLifecycleCallbacks() {
        Application app = Globals.getApplication();
        // Returns before hasRegister is set when Globals has no Application yet, so a later call
        // can still register once one is available.
        if(app == null){
            return;
        }

        if (hasRegister) {
            return;
        }
        hasRegister = true;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.i("LiveApp ", " onActivityCreated " + activity.getLocalClassName());

            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.i("LiveApp ", " onActivityStarted " + activity.getLocalClassName());

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i("LiveApp ", " onActivityResumed " + activity.getLocalClassName());
                // Closes the floating window when the full pull activity comes to the front.
                // isShowing is checked first so dismiss only runs on a visible window.
                if (activity instanceof WDBLivePullActivity) {
                    if (LiveFloatUtil.getInstance().isShowing())
                        LiveFloatUtil.getInstance().dismiss();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.i("LiveApp ", " onActivityPaused " + activity.getLocalClassName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.i("LiveApp ", " onActivityStopped " + activity.getLocalClassName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.i("LiveApp ", " onActivityDestroyed " + activity.getLocalClassName());

            }
        });
    }


}
