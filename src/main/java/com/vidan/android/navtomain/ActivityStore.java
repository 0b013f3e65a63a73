package com.vidan.android.navtomain;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the app's live pages (once {@link NavToMain} is registered) and which of them started a
 * further page, so that a page closing the last one can lead back to the main activity.
 * Pages call {@link #recordStartNext(Activity)} when they start another page and
 * {@link #detectAppTask(Activity)} when they finish.
 */
public final class ActivityStore {
    private static final Map<Activity, Boolean> LIVE = new WeakHashMap<>();
    private static final Map<Activity, Boolean> STARTED_NEXT = new WeakHashMap<>();

    private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (LIVE) {
                LIVE.put(activity, Boolean.TRUE);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            synchronized (LIVE) {
                STARTED_NEXT.remove(activity);
            }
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

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (LIVE) {
                LIVE.remove(activity);
                STARTED_NEXT.remove(activity);
            }
        }
    };

    private ActivityStore() {
    }

    static Application.ActivityLifecycleCallbacks getCallbacks() {
        return CALLBACKS;
    }

    /** The page started a further page: its finishing does not leave the app without a page. */
    public static void recordStartNext(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (LIVE) {
            STARTED_NEXT.put(activity, Boolean.TRUE);
        }
    }

    /**
     * Called as a page finishes: when it is not the main activity, started no further page and
     * no other page of the app is left open, the main activity is started.
     */
    public static void detectAppTask(Activity activity) {
        if (activity == null) {
            return;
        }
        Class<? extends Activity> main = NavToMain.getInstance().getMainActivityClass();
        if (main == null || main.isInstance(activity)) {
            return;
        }
        synchronized (LIVE) {
            if (Boolean.TRUE.equals(STARTED_NEXT.get(activity))) {
                return;
            }
            List<Activity> others = new ArrayList<>(LIVE.keySet());
            for (Activity other : others) {
                if (other != activity && !other.isFinishing()) {
                    return;
                }
            }
        }
        NavToMain.getInstance().navigate(activity);
    }
}
