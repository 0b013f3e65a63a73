package com.jalnelix.android.wdb.homepage.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through and drops those that follow it within the
 * interval.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    public static final long DEFAULT_INTERVAL = 500;

    private final long interval;
    private long lastClickTime;

    public DebouncedClickListener() {
        this(DEFAULT_INTERVAL);
    }

    public DebouncedClickListener(long interval) {
        this.interval = interval;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
