/*
 * Swallows any click that comes within one second of the previous one and passes the rest to
 * onSingleClick.
 */
package com.fenvolin.payment.util;

import android.os.SystemClock;
import android.view.View;

/**
 * 避免快速点击
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    /**
     * 防抖动时间
     */
    private static final long MIN_CLICK_INTERVAL = 1000L;

    /**
     * 记录上一次点击的时间
     */
    private long mLastClickTime;

    /**
     * 避免快速点击
     */
    public abstract void onSingleClick(View view);

    @Override
    public final void onClick(View t) {
        //如果快速点击
        long uptimeMillis = SystemClock.uptimeMillis();
        long internal = uptimeMillis - mLastClickTime;
        // The time is stored before the check, so dropped clicks also restart the window: after an
        // accepted click at t, clicks at t+600 and t+1400 are both dropped, since each gap to the
        // previous click is under 1000 ms.
        mLastClickTime = uptimeMillis;
        if (internal <= MIN_CLICK_INTERVAL) {
            return;
        }
        onSingleClick(t);
    }
}
