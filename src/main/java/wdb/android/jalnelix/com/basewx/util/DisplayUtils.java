package wdb.android.jalnelix.com.basewx.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the window a Weex page renders into.
 */
public class DisplayUtils {
    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getDisplayWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int getDisplayHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }
}
