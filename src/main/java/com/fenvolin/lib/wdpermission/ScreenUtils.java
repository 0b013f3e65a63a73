package com.fenvolin.lib.wdpermission;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size for sizing the permission dialogs.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** The screen width in px (of the current orientation). */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
