package wdb.android.jalnelix.com.basewx.util;

import android.content.Context;

/**
 * Whether the page behind a Weex context is still open.
 */
public class WeexPageAliveUtil {
    public static boolean isAlive(Context context) {
        return context != null && wdb.android.vdian.com.basewx.util.ActivityUtil.isActivityAlive(context);
    }
}
