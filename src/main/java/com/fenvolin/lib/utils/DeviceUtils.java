package com.fenvolin.lib.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The size of the device's screen in pixels.
 */
public class DeviceUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
