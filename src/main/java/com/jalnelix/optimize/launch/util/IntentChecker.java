package com.jalnelix.optimize.launch.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Whether an intent resolves to an activity that can be started.
 */
public final class IntentChecker {
    private IntentChecker() {
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        return !packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()
                || intent.resolveActivity(packageManager) != null;
    }
}
