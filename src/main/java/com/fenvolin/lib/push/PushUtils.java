package com.fenvolin.lib.push;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Helpers of the push library: the main-thread handler, the process check and the type codes the
 * server knows.
 */
class PushUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile Context appContext;

    static void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    static void prepareForNotify(Context context) {
        init(context);
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    /**
     * Push is set up in the app's main process only.
     */
    static boolean canInitPush(Context context) {
        init(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String process = Application.getProcessName();
            return process == null || process.equals(context.getPackageName());
        }
        return true;
    }

    /**
     * The type code the server knows a channel's token by.
     */
    static int getReportPushType(PushConstants.PushType pushType) {
        return pushType.getPushType();
    }

    static String getTokenType(PushConstants.PushType pushType) {
        return String.valueOf(getReportPushType(pushType));
    }

    /**
     * A failed report is worth telling the listeners only when the device is online; offline
     * failures are retried on the next report.
     */
    static boolean shouldReportError(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
