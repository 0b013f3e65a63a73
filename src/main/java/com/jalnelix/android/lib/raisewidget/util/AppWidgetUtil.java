package com.jalnelix.android.lib.raisewidget.util;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Build;

/**
 * Whether the launcher lets the app ask to pin a widget (Android 8 on).
 */
public final class AppWidgetUtil {
    private AppWidgetUtil() {
    }

    public static boolean isSupported(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        try {
            return AppWidgetManager.getInstance(context).isRequestPinAppWidgetSupported();
        } catch (Throwable e) {
            return false;
        }
    }
}
