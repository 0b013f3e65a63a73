package wdb.android.jalnelix.com.basewx.util;

import android.app.Activity;
import android.content.Context;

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

    /**
     * A context can take a page while it is there and, for an activity, while it is alive.
     */
    public static boolean isContextValid(Context context) {
        return context != null && (!(context instanceof Activity) || isAlive((Activity) context));
    }
}
