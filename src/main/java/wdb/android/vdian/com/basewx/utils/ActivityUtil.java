package wdb.android.vdian.com.basewx.utils;

import android.app.Activity;

/**
 * Whether a page may close itself on back: not while it is already finishing.
 */
public class ActivityUtil {
    public static boolean canFinish(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
