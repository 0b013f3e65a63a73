package com.fenvolin.compat.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Small checks and helpers shared by the permission classes.
 */
final class WDPermissionUtil {
    private WDPermissionUtil() {
    }

    static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("argument must not be null");
        }
        return value;
    }

    /**
     * Runtime permissions exist from Android 6.0 (API 23).
     */
    static boolean isOsAfterV23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The app's label, or "" when it can't be read.
     */
    static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = packageManager.getApplicationLabel(info);
            return label == null ? "" : label.toString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Opens this app's page in the system settings, where permissions are granted.
     */
    static void startSettingActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Intent fallback = new Intent(Settings.ACTION_SETTINGS);
            fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(fallback);
        }
    }
}
