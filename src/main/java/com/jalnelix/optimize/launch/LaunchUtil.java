package com.jalnelix.optimize.launch;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.fenvolin.compat.BaseApplication;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Tells whether an activity class has a live instance, from the application's launched list or
 * else the app's tasks.
 */
public final class LaunchUtil {
    private LaunchUtil() {
    }

    public static boolean isNotRunning(Activity activity, Class<? extends Activity> target) {
        if (activity == null || target == null) {
            return false;
        }
        if (activity.getApplication() instanceof BaseApplication) {
            List<WeakReference<Activity>> launched = ((BaseApplication) activity.getApplication()).getLaunchedActivityList();
            for (WeakReference<Activity> reference : launched) {
                Activity running = reference.get();
                if (running != null && running != activity && target.isInstance(running) && !running.isFinishing()) {
                    return false;
                }
            }
            return true;
        }
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (matches(info.baseActivity, target) || matches(info.topActivity, target)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(ComponentName component, Class<?> target) {
        return component != null && target.getName().equals(component.getClassName());
    }
}
