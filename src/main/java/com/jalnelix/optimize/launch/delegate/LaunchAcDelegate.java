/*
 * Factory base for launch delegates: create binds a LaunchAcDelegateImp to the activity and its
 * window, and callers then invoke onCreate.
 */
package com.jalnelix.optimize.launch.delegate;

import androidx.fragment.app.FragmentActivity;

abstract public class LaunchAcDelegate {
    public static LaunchAcDelegate create(FragmentActivity activity, LaunchAcCallback launchAcCallback) {
        return new LaunchAcDelegateImp(activity, activity.getWindow(), launchAcCallback);
    }

    abstract public void onCreate();
}
