package com.fenvolin.qualator.buyer.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Hands a click on to the wrapped listener, but drops a click that comes within
 * {@link #MIN_INTERVAL_MS} of the last one it handed on, so a double tap opens a page once.
 */
public class ClickListenerWrapper implements View.OnClickListener {
    static final long MIN_INTERVAL_MS = 500;

    private final View.OnClickListener listener;
    private long lastClickTime;

    public ClickListenerWrapper(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
