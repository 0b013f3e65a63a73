package com.fenvolin.lib.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels of the device's screen.
 */
public class DensityUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
