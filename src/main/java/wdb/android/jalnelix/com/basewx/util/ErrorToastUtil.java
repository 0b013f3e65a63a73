package wdb.android.jalnelix.com.basewx.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Weex page errors as toasts: shown in a debuggable build only (where pages may also load from
 * any URL).
 */
public class ErrorToastUtil {

    public static boolean isDebugMode() {
        return wdb.android.vdian.com.basewx.util.ErrorToastUtil.isDebug();
    }

    public static void show(Context context, String message) {
        showErrorToast(context, message);
    }

    public static void showErrorToast(Context context, String message) {
        if (isDebugMode()) {
            showToast(context, message);
        }
    }

    public static void showToast(Context context, String message) {
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
