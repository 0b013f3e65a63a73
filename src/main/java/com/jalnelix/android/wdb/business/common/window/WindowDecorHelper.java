package com.jalnelix.android.wdb.business.common.window;

import android.view.View;

/**
 * Keeps a window's decor in step with its system bars: when a page comes back to the front its
 * status bar flags may have changed meanwhile, so the decor asks for the bar insets again and its
 * views lay out against the current bars.
 */
public final class WindowDecorHelper {
    private WindowDecorHelper() {}

    public static void adjustDecorView(View decorView) {
        if (decorView == null) {
            return;
        }
        decorView.requestApplyInsets();
    }
}
