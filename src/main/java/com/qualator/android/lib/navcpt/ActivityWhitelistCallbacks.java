/*
 * Lifecycle callbacks that read a NavConfig built from the given builder. When an activity is
 * created, they return early if lastClass is set or if the activity is whitelisted. The other
 * callbacks do nothing.
 */
package com.qualator.android.lib.navcpt;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityWhitelistCallbacks implements Application.ActivityLifecycleCallbacks {
    private NavConfig config;
    private Class lastClass;

    /**
     * The builder is built once here, so later setter calls on it don't change this config.
     */
    public ActivityWhitelistCallbacks(NavConfig.Builder builder) {
        this.config  = builder.build();
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (lastClass != null) {
            return;
        }

        if (isWhitelisted(activity)) {
            return;
        }

        String route = config.route;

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
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    /**
     * isAssignableFrom also matches subclasses, so an entry of Activity.class whitelists every
     * activity. A null array gives false, and null entries are skipped.
     */
    private boolean isWhitelisted(Activity activity) {
        Class[] activityClasses = config.activityClasses;

        if (activityClasses == null) {
            return false;
        }

        for (int i = 0; i < activityClasses.length; i++) {
            Class activityClass = activityClasses[i];
            if (activityClass == null) {
                continue;
            }

            if (activityClass.isAssignableFrom(activity.getClass())) {
                return true;
            }
        }
        return false;
    }
}
