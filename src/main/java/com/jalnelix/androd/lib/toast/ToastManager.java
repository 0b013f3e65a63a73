package com.jalnelix.androd.lib.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.vap.android.Status;

/**
 * The app's toasts: one toast at a time, shown on the main thread with the placement of
 * {@link ToastAssistant#getConfig()}; errors are handed to the assistant's report callback.
 */
public class ToastManager {
    private static final int LONG_DURATION_THRESHOLD = 2000;

    private static Handler sMainHandler;
    private static Toast sCurrent;

    public static synchronized void init() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static void appDefaultToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        appDefaultToast(context, context.getString(resId));
    }

    public static void appDefaultToast(final Context context, final CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ToastConfig config = ToastAssistant.getInstance().getConfig();
                Toast toast = Toast.makeText(appContext, text, toDuration(config.during));
                toast.setGravity(config.gravity, config.xOffset, config.yOffset);
                show(toast);
            }
        });
    }

    /**
     * Shows a failed call's description, fit for the user, or its message when it has none.
     */
    /** The toast for an action that needs the network when there is none. */
    public static void appDefaultToast(Context context) {
        appDefaultToast(context, "网络不可用，请检查网络设置");
    }

    public static void appDefaultToast(Context context, ThorException e) {
        if (e != null) {
            appDefaultToast(context, TextUtils.isEmpty(e.getDescription()) ? e.getMessage() : e.getDescription());
        }
    }

    public static void appDefaultToast(Context context, Status status) {
        if (status != null) {
            appDefaultToast(context, TextUtils.isEmpty(status.getDescription()) ? status.getMessage() : status.getDescription());
        }
    }

    public static void showCustomView(final Context context, final View view, final int during,
                                      final int gravity, final int xOffset, final int yOffset) {
        if (context == null || view == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                toast.setView(view);
                toast.setDuration(toDuration(during));
                toast.setGravity(gravity, xOffset, yOffset);
                show(toast);
            }
        });
    }

    private static int toDuration(int during) {
        return during > LONG_DURATION_THRESHOLD ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    private static void show(Toast toast) {
        try {
            if (sCurrent != null) {
                sCurrent.cancel();
            }
            sCurrent = toast;
            toast.show();
        } catch (Throwable t) {
            ToastAssistant.getInstance().report(t);
        }
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        init();
        sMainHandler.post(runnable);
    }
}
