package com.jalnelix.android.lib.media.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts screens from any context: a context that is no Activity gets a new task.
 */
public class ExecuteUtil {

    public static void startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
