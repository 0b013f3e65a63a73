/*
 * Listens to activity lifecycle events once registered on the Application and drives
 * ExposureTracker: pages are set up on create, checked 400 ms after each resume, and torn down on
 * destroy. The delayed check runs on the main looper and is cancelled on pause or destroy, so only
 * a page that stays resumed for the whole delay is checked. The two config maps are merged in
 * through the add and setup methods and passed to every tracker call. Create, resume and destroy
 * work is skipped while ConstraintManager reports disabled.
 */
package com.jalnelix.constraint;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

final class ConstraintLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final long DELAY_MILLIS = 400;

    private Map<String, Integer> intConfigs = new HashMap<>();
    private Map<String, ConstraintConfig.ActivityTagProvider> stringConfigs = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one pending check per activity, so cancelPending can find the exact runnable
     * to remove from the handler.
     */
    private final Map<Activity, Runnable> pendingActions = new WeakHashMap<>();

    private ExposureTracker exposureTracker = new ExposureTracker();

    public ConstraintLifecycleCallbacks() {
    }

    /**
     * 在Activity的onCreate初始化页面标识
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!ConstraintManager.getInstance().isEnabled()) {
            return;
        }

        exposureTracker.initPage(activity, stringConfigs);
    }

    /**
     * 每次Activity的onResume后，延时做埋点检查
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (!ConstraintManager.getInstance().isEnabled()) {
            return;
        }
        scheduleExposure(activity);
    }

    /**
     * 取消延时的埋点检查
     */
    @Override
    public void onActivityPaused(Activity activity) {
        // Runs without the enabled check, so a queued check is always dropped when the page is
        // paused.
        cancelPending(activity);
    }

    /**
     * 销毁页面标识
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cancelling comes first so a queued check cannot fire for a destroyed activity, even when
        // tracking is disabled.
        cancelPending(activity);
        if (!ConstraintManager.getInstance().isEnabled()) {
            return;
        }
        exposureTracker.destroyPage(activity, stringConfigs);
    }

    private void scheduleExposure(final Activity activity) {
        // Replaces any earlier pending check, so repeated resumes within 400 ms leave only the
        // latest one queued.
        cancelPending(activity);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Removes its own entry first so the map only tracks checks still waiting.
                pendingActions.remove(activity);
                exposureTracker.checkExposure(activity, intConfigs, stringConfigs);
            }
        };
        pendingActions.put(activity, runnable);
        handler.postDelayed(runnable, DELAY_MILLIS);
    }

    private void cancelPending(Activity activity) {
        Runnable runnable = pendingActions.remove(activity);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public void addIntConfigs(Map<String, Integer> configs) {
        if (configs == null || configs.isEmpty()) {
            return;
        }
        // Later keys overwrite earlier ones; nothing is ever removed.
        intConfigs.putAll(configs);
    }

    public void addStringConfigs(Map<String, ConstraintConfig.ActivityTagProvider> configs) {
        if (configs == null || configs.isEmpty()) {
            return;
        }
        stringConfigs.putAll(configs);
    }

    /** The limits of the {@link Constraints} API: class name or page group to instances allowed. */
    public void setupConstraintMap(Map<String, Integer> constraints) {
        addIntConfigs(constraints);
    }

    /** The page groups of the {@link Constraints} API, keyed by activity class name. */
    public void setupConstrainPageNameMap(Map<String, Constraints.OnPageNameCallBack> callbacks) {
        if (callbacks == null || callbacks.isEmpty()) {
            return;
        }
        // Wraps each non-null page-name callback in an ActivityTagProvider under the same key;
        // null callbacks are skipped.
        Map<String, ConstraintConfig.ActivityTagProvider> providers = new HashMap<>();
        for (Map.Entry<String, Constraints.OnPageNameCallBack> entry : callbacks.entrySet()) {
            final Constraints.OnPageNameCallBack callback = entry.getValue();
            if (callback == null) {
                continue;
            }
            providers.put(entry.getKey(), new ConstraintConfig.ActivityTagProvider() {
                @Override
                public String provideTag(Activity activity) {
                    return callback.getPageName(activity);
                }
            });
        }
        addStringConfigs(providers);
    }

    public static void register(Application application, ConstraintLifecycleCallbacks callback) {
        if (application == null || callback == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
