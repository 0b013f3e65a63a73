package com.fenvolin.qualator.buyer.util;

import android.os.Build;
import android.view.View;

/**
 * Works around platform view faults of old Android versions, once a page's window is shown.
 */
public final class ViewCompatUtil {

    private ViewCompatUtil() {
    }

    /**
     * On Android 4.1 (API 16) a window's decor view could keep a stale layout after the page came
     * back; a new layout pass is asked for there. Later versions need nothing.
     */
    public static void fix4182(View decorView) {
        if (decorView != null && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            decorView.requestLayout();
        }
    }
}
