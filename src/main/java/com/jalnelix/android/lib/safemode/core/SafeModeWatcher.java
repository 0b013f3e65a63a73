/*
 * Detects when the app has finished launching. register adds activity lifecycle callbacks. The
 * first created activity that matches a configured launch activity class raises wrongActivity;
 * when no launch classes are set, the main activity is matched instead. That activity's next start
 * spawns a task that waits for the window to gain focus. At that point the crash handler's
 * lifecycle becomes RUNTIME, every file observer in fileObservers is stopped, and DirectoryWatcher
 * is told the app launched.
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

import framework.safemode.SafeModeExecutor;
import framework.safemode.SafeModeLogger;

public final class SafeModeWatcher {

    /**
     * Set on the matching onActivityCreated and cleared by the next onActivityStarted that gets
     * past the decor view check, so at most one wait task is spawned per match.
     */
    private static volatile boolean wrongActivity = false;
    /**
     * Cleared at the first match and never set again, so only one activity per process is ever
     * treated as the launch activity.
     */
    private static volatile boolean watching = true;

    /**
     * Filled by other classes. stopAllObservers stops each entry and clears the list once the
     * launch succeeds.
     */
    public static final List<FileObserver> fileObservers = new ArrayList<>();

    public static void register() {
        Application application = WDSafeMode.getInstance().getApplication();
        // Without an application no callbacks are registered, so nothing here ever marks a launch.
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!watching) {
                    return;
                }
                ArrayList<Class<? extends Activity>> launchActivities = SafeModeConfigStore.getInstance().getLaunchActivities();
                if (launchActivities != null && !launchActivities.isEmpty()) {
                    for (int i = 0; i < launchActivities.size(); i++) {
                        Class<? extends Activity> activityClass = launchActivities.get(i);
                        // The flag is set when the activity is an instance of some listed
                        // class. Watching stops at the first such activity.
                        if (activityClass != null && activityClass.isInstance(activity)) {
                            wrongActivity = true;
                            watching = false;
                            break;
                        }
                    }
                } else {
                    // With no launch classes configured, the main activity class is matched
                    // instead. If that is also unset, no activity is ever matched.
                    Class<? extends Activity> activityInterface = SafeModeConfigStore.getInstance().getMainActivity();
                    if (activityInterface == null) {
                        return;
                    }
                    if (!activityInterface.isInstance(activity)) {
                        return;
                    }
                    wrongActivity = true;
                    watching = false;
                }
            }

            @Override
            public void onActivityStarted(final Activity activity) {
                if (!wrongActivity) {
                    return;
                }
                Window window = activity.getWindow();
                if (window != null) {
                    final View decorView = window.getDecorView();
                    // A null decor view returns before wrongActivity is cleared, so the next start
                    // of any activity tries again.
                    if (decorView == null) {
                        return;
                    }
                    SafeModeExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // If the wait task itself throws, the lifecycle is still set to
                            // RUNTIME. The observers are then not stopped, however, and
                            // DirectoryWatcher is not notified.
                            Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                                @Override
                                public void uncaughtException(Thread t, Throwable e) {
                                    SafeModeHandler.setLifecycle(Lifecycle.RUNTIME);
                                    SafeModeLogger.logWhen("An error occurred while watching!", true);
                                }
                            });
                            // 等待窗口获得焦点，视为启动成功
                            while (!decorView.hasWindowFocus());
                            // Runs on the executor thread, and only after the polling loop above
                            // sees window focus; that loop keeps checking without sleeping.
                            SafeModeHandler.setLifecycle(Lifecycle.RUNTIME);
                            stopAllObservers();
                            DirectoryWatcher.onAppLaunched();
                            SafeModeLogger.log("app launch success!");
                        }
                    });
                }
                // Also cleared when the window is null, in which case no wait task is started for
                // this match.
                wrongActivity = false;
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
     * Stops every non-null observer, then empties the list so that none is stopped twice.
     */
    private static void stopAllObservers() {
        for (int i = 0; i < fileObservers.size(); i++) {
            FileObserver observer = fileObservers.get(i);
            if (observer != null) {
                observer.stopWatching();
            }
        }
        fileObservers.clear();
    }
}
