package com.jalnelix.android.lib.taskgraph;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets a task wait for the first resumed activity, for work that needs a window (such as a
 * consent dialog). Each listener is told once, on the main thread.
 */
public final class TaskGraphHelper {

    public interface ActivityListener {
        void onActivityAvailable(Activity activity);
    }

    private static final List<ActivityListener> sListeners = new ArrayList<>();
    private static WeakReference<Activity> sResumed = new WeakReference<>(null);
    private static Application sAttached;

    private TaskGraphHelper() {
    }

    public static Context getContext() {
        return TaskGraphEnv.getApplication();
    }

    /**
     * Called once the activity is resumed, or at once (on the main thread) if one is resumed now.
     */
    public static void addActivityListener(final ActivityListener listener) {
        if (listener == null) {
            return;
        }
        TaskGraphEnv.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = sResumed.get();
                if (activity != null && !activity.isFinishing()) {
                    listener.onActivityAvailable(activity);
                } else {
                    sListeners.add(listener);
                }
            }
        });
    }

    static synchronized void attach(Application application) {
        // Once per application: a new application (a new process) starts with no resumed activity.
        if (sAttached == application) {
            return;
        }
        sAttached = application;
        sResumed = new WeakReference<>(null);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                sResumed = new WeakReference<>(activity);
                if (sListeners.isEmpty()) {
                    return;
                }
                List<ActivityListener> waiting = new ArrayList<>(sListeners);
                sListeners.clear();
                for (ActivityListener listener : waiting) {
                    listener.onActivityAvailable(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (sResumed.get() == activity) {
                    sResumed = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
