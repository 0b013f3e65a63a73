package com.fenvolin.lib.im.util.others;

import android.content.Context;

/**
 * 屏幕尺寸（像素）
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
