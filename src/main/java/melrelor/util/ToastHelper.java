package melrelor.util;

import android.content.Context;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;

/**
 * Messages of the order lists, shown with the app's default toast.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(Context context, String message) {
        if (context == null || message == null) {
            return;
        }
        ToastManager.appDefaultToast(context, message);
    }

    public static Context getAppContext() {
        return Globals.getApplication();
    }
}
