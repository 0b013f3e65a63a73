/*
 * Detects when app launch has finished by watching activity lifecycle callbacks. onActivityCreated
 * arms launchPending for the first qualifying activity and clears watchEnabled, so detection
 * happens once per process. The next onActivityStarted starts a background task that spins until
 * the decor view gains window focus. It then switches CrashHandler's lifecycle to RUNTIME, stops
 * and clears every observer in fileObservers and clears FileAccessObserver's records.
 * registerLaunchMonitor does nothing unless WDSafeMode already holds the Application.
 */
package com.jalnelix.android.lib.safemode.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.FileObserver;
import android.view.View;
import android.view.Window;

import com.jalnelix.android.lib.safemode.WDSafeMode;

import java.util.ArrayList;
import java.util.List;

import melrelor.safemode.SafeModeExecutor;
import melrelor.safemode.SafeModeLog;

public final class LaunchMonitor {

    /**
     * Starts true and is cleared when the first qualifying activity is created; after that,
     * onActivityCreated returns at once.
     */
    private static volatile boolean watchEnabled = true;
    /**
     * Set by onActivityCreated and consumed by the following onActivityStarted.
     */
    private static volatile boolean launchPending;
    /**
     * Observers placed here are stopped and removed once launch succeeds.
     */
    public static final List<FileObserver> fileObservers = new ArrayList<>();

    static void stopFileWatching() {
        clearFileObservers();
    }

    public static void registerLaunchMonitor() {

        final Application application = WDSafeMode.getInstance().getApplication();

        if (application == null) {
            return;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!watchEnabled) {
                    return;
                }

                final ArrayList<Class<? extends Activity>> excluded = SafeModeConfig.getInstance().getExcludedActivities();

                // With an exclusion list, the first created activity matching none of the excluded
                // classes arms detection; e.g. with a splash class excluded, the splash is skipped
                // and the next activity arms it.
                if (excluded != null && !excluded.isEmpty()){

                    for (int i = 0; i < excluded.size(); i++) {

                        @SuppressWarnings("unchecked")
                        final Class<Activity> clazz = (Class<Activity>) excluded.get(i);

                        if (clazz != null && clazz.isInstance(activity)){
                            return;
                        }
                    }

                    launchPending = true;
                    watchEnabled = false;

                }else {

                    // Without exclusions, only an instance of the configured main page class arms
                    // detection; if none is configured, detection never starts.
                    final Class<? extends Activity> mainPageClass = SafeModeConfig.getInstance().getMainPageClass();

                    if (mainPageClass == null) {
                        return;
                    }

                    if (!mainPageClass.isInstance(activity)) {
                        return;
                    }

                    launchPending = true;
                    watchEnabled = false;
                }
            }

            @Override
            public void onActivityStarted(final Activity activity) {

                if (!launchPending) {
                    return;
                }

                final Window window = activity.getWindow();

                if (window != null) {

                    final View decorView = window.getDecorView();

                    // Returning here leaves launchPending true, so the next started activity tries
                    // again.
                    if (decorView == null) {
                        return;
                    }

                    // Running on the executor keeps the busy-wait below off the main thread.
                    SafeModeExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // If the watcher thread throws, the lifecycle still becomes RUNTIME,
                            // but file observers are not stopped and records are not cleared.
                            Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                                @Override
                                public void uncaughtException(Thread t, Throwable e) {

                                    CrashHandler.setLifecycle(Lifecycle.RUNTIME);

                                    SafeModeLog.logIfEnabled("An error occurred while watching!", true);
                                }
                            });

                            // Busy-wait until the first window gains focus, which marks a successful launch
                            while (!decorView.hasWindowFocus()) {

                            }

                            CrashHandler.setLifecycle(Lifecycle.RUNTIME);

                            stopFileWatching();
                            FileAccessObserver.clearRecords();

                            SafeModeLog.log("app launch success!");
                        }
                    });

                }

                // Also reached when the window is null, so a missing window uses up the pending
                // launch without starting the watcher.
                launchPending = false;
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

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Stops each non-null observer before emptying the list.
     */
    private static void clearFileObservers() {
        for (int i = 0; i < fileObservers.size(); i++) {
            FileObserver fileObserver = fileObservers.get(i);

            if (fileObserver != null) {
                fileObserver.stopWatching();
            }
        }

        fileObservers.clear();
    }

}
