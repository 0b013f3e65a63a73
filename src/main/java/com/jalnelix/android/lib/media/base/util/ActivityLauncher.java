package com.jalnelix.android.lib.media.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the media pages from any context: outside an activity the page opens in a new task.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void launch(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
