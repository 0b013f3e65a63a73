/*
 * Passes a click on to onDebouncedClick only when more than 1000 ms of wall-clock time have passed
 * since the last click that was passed on.
 */
package com.jalnelix.transaction.util;

import android.view.View;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener {

    public static final int clickIntervalMillis = 1000;

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        // Dropped clicks do not move lastClickTime. With an accepted click at t, a click at t+600
        // is dropped and one at t+1100 passes. Because lastClickTime starts at 0, the first click
        // always passes.
        if (currentTimeMillis - lastClickTime > clickIntervalMillis) {
            lastClickTime = currentTimeMillis;
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
