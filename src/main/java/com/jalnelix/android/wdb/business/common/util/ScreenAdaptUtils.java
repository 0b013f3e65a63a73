package com.jalnelix.android.wdb.business.common.util;

import android.app.Activity;

/** The screen adaptation of {@link ScreenAdaptUtil} under the names the base activities call. */
public final class ScreenAdaptUtils {
    private ScreenAdaptUtils() {}

    /** Lays the activity out as if the screen were targetWidth dp wide. */
    public static void adapt(Activity activity, int targetWidth) {
        ScreenAdaptUtil.adaptScreen(activity, targetWidth);
    }

    public static boolean isAdapted() {
        return ScreenAdaptUtil.isAdaptScreen();
    }

    public static void cancelAdapt(Activity activity) {
        ScreenAdaptUtil.cancelAdaptScreen(activity);
    }
}
