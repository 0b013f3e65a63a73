package wdb.android.jalnelix.com.basewx.util;

import android.app.Activity;

/**
 * Whether a Weex host activity can still take work.
 */
public class ActivityUtil {
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityValid(Activity activity) {
        return isAlive(activity);
    }
}
