package com.jalnelix.android.wdb.business.tool;

import android.os.SystemClock;

/** Guards against double taps: a click within the interval of the last accepted one is fast. */
public final class ClickUtils {
    private ClickUtils() {}

    private static final long MIN_CLICK_INTERVAL = 500;
    private static long sLastClickTime = 0;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime != 0 && now - sLastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
