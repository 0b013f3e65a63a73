package com.jalnelix.swipeback.util;

import android.app.Activity;

/**
 * Shortcuts for dialog-like pages that only need a translucent window (so the page below shows
 * while they are swiped away); see {@link SwipeBackUtils}.
 */
public final class SwipeBackUtil {

    private SwipeBackUtil() {
    }

    /** Call from onCreate. */
    public static void init(Activity activity, SwipeBackUtils.TranslucentListener listener) {
        SwipeBackUtils.convertToTranslucent(activity, listener);
    }

    /** Same as {@link #init}, for pages that attach later (e.g. in onStart). */
    public static void attach(Activity activity, SwipeBackUtils.TranslucentListener listener) {
        SwipeBackUtils.convertToTranslucent(activity, listener);
    }
}
