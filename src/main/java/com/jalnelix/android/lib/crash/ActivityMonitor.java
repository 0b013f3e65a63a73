package com.jalnelix.android.lib.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

/**
 * Keeps the live activities, so a crash can close them before the process ends.
 */
final class ActivityMonitor {
    private static final ActivityMonitor INSTANCE = new ActivityMonitor();

    private final LinkedList<Activity> activities = new LinkedList<>();
    private boolean registered;

    private ActivityMonitor() {
    }

    static ActivityMonitor getInstance() {
        return INSTANCE;
    }

    synchronized void initialize(Application application) {
        if (registered) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (ActivityMonitor.this) {
                    activities.addFirst(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (ActivityMonitor.this) {
                    activities.remove(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Finishes every live activity, newest first.
     */
    synchronized void finishAllActivities() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
