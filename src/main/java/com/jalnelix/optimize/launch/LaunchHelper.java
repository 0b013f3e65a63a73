package com.jalnelix.optimize.launch;

import android.app.Activity;

/**
 * Whether closing a page must launch the main page, because none of it is running.
 */
public final class LaunchHelper {
    private LaunchHelper() {
    }

    public static boolean needLaunch(Activity activity, Class<? extends Activity> mainActivity) {
        return LaunchUtil.isNotRunning(activity, mainActivity);
    }
}
