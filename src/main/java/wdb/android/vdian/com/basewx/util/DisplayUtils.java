package wdb.android.vdian.com.basewx.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, for the Weex view port.
 */
public class DisplayUtils {
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
