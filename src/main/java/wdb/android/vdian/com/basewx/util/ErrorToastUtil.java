package wdb.android.vdian.com.basewx.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

/**
 * Weex errors shown as toasts in a debuggable build; debug builds also load pages from any URL.
 */
public class ErrorToastUtil {
    private static boolean sDebug;

    public static void init(Application application) {
        sDebug = application != null && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void show(Context context, String message) {
        if (sDebug && context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
