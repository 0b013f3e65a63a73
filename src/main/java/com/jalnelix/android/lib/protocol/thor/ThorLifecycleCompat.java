package com.jalnelix.android.lib.protocol.thor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the app's activities: the one on top (for gateway errors that need a dialog) and
 * whether any is visible. Registered once when Thor is initialised.
 */
final class ThorLifecycleCompat implements Application.ActivityLifecycleCallbacks {
    private static final ThorLifecycleCompat INSTANCE = new ThorLifecycleCompat();

    private WeakReference<Activity> topActivity = new WeakReference<>(null);
    private boolean registered;
    private int startedCount;

    static ThorLifecycleCompat getInstance() {
        return INSTANCE;
    }

    synchronized void register(Application application) {
        if (!registered && application != null) {
            application.registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    Activity getTopActivity() {
        return topActivity.get();
    }

    /**
     * True while one of the app's activities is visible.
     */
    synchronized boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (topActivity.get() == activity) {
            topActivity = new WeakReference<>(null);
        }
    }
}
