package com.jalnelix.android.lib.ut.core.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalnelix.android.lib.ut.WDUT;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows whether the app is in the foreground (one of its activities started) or in the
 * background, and tells the registered callbacks at each change.
 */
public class AppStatusManager {
    private static volatile AppStatusManager sInstance;

    /** Told when the app comes to the foreground or goes to the background. */
    public interface AppStatusCallback {
        void onForeground();

        void onBackground();

        void onApplicationForeground();

        void onApplicationBackground();
    }

    private final List<AppStatusCallback> callbacks = new CopyOnWriteArrayList<>();
    private int startedCount;
    private Application registeredApplication;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            boolean cameForward;
            synchronized (AppStatusManager.this) {
                startedCount++;
                cameForward = startedCount == 1;
            }
            if (cameForward) {
                for (AppStatusCallback callback : callbacks) {
                    callback.onForeground();
                    callback.onApplicationForeground();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            boolean wentBack;
            synchronized (AppStatusManager.this) {
                startedCount = Math.max(0, startedCount - 1);
                wentBack = startedCount == 0;
            }
            if (wentBack) {
                for (AppStatusCallback callback : callbacks) {
                    callback.onBackground();
                    callback.onApplicationBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private AppStatusManager() {
    }

    public static AppStatusManager getInstance() {
        if (sInstance == null) {
            synchronized (AppStatusManager.class) {
                if (sInstance == null) {
                    sInstance = new AppStatusManager();
                }
            }
        }
        return sInstance;
    }

    /** Starts following the activities of the tracked application. */
    public synchronized void register() {
        Application application = WDUT.getApplication();
        if (application == null || registeredApplication != null) {
            return;
        }
        registeredApplication = application;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public synchronized void unregister() {
        if (registeredApplication != null) {
            registeredApplication.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            registeredApplication = null;
        }
    }

    public void addAppStatusCallback(AppStatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeAppStatusCallback(AppStatusCallback callback) {
        callbacks.remove(callback);
    }

    public synchronized boolean isApplicationForeground() {
        return startedCount > 0;
    }

    public boolean isApplicationBackground() {
        return !isApplicationForeground();
    }
}
