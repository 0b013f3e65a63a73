package com.jalnelix.android.lib.supdate;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Whether the merge service (the runner MergeService uses on this Android version) is running in
 * this app.
 */
class ServiceChecker {

    static boolean isRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        String runner = MergeService.getRunnerClass().getName();
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && runner.equals(info.service.getClassName())
                    && context.getPackageName().equals(info.service.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
