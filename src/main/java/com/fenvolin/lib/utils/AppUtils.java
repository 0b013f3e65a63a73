package com.fenvolin.lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;

import java.util.concurrent.ExecutorService;

/**
 * The app's version, its permission checks and a background executor for short jobs.
 */
public class AppUtils {
    private static volatile ExecutorService sExecutor;

    /** Whether the app holds the permission. */
    public static boolean checkPermissions(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The app's version name; empty when it can't be read. */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Runs the job on the shared background thread pool. */
    public static void asynExecute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (sExecutor == null) {
            synchronized (AppUtils.class) {
                if (sExecutor == null) {
                    sExecutor = ShadowExecutors.newCachedThreadPool("\u200bcom.fenvolin.lib.utils.AppUtils");
                }
            }
        }
        sExecutor.execute(runnable);
    }
}
