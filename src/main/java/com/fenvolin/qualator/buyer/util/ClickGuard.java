package com.fenvolin.qualator.buyer.util;

import android.os.SystemClock;

/**
 * Drops a tap that follows the previous accepted one too closely, so one action does not start twice.
 */
public class ClickGuard {

    private static final long FAST_CLICK_MILLIS = 500L;
    private static final long FAST_DOUBLE_CLICK_MILLIS = 800L;

    private static long lastClick;
    private static long lastDoubleClickCheck;

    private ClickGuard() {
    }

    /** True when this tap comes within half a second of the last accepted one. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < FAST_CLICK_MILLIS) {
            return true;
        }
        lastClick = now;
        return false;
    }

    /** True when this tap comes within 800 ms of the last accepted one, as for buy buttons. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastDoubleClickCheck != 0 && now - lastDoubleClickCheck < FAST_DOUBLE_CLICK_MILLIS) {
            return true;
        }
        lastDoubleClickCheck = now;
        return false;
    }
}
