/*
 * Wraps a click listener and forwards a click only if at least THROTTLE_MS has passed since the
 * last forwarded one.
 */
package com.jalnelix.android.wdb.shop.view;

import android.view.View;

/**
 * 点击事件节流
 */
public class ThrottledClickListener implements View.OnClickListener {

    public static final int THROTTLE_MS = 500;

    private long lastClickTime = 0;

    private View.OnClickListener delegate;

    public ThrottledClickListener(View.OnClickListener listener) {
        this.delegate = listener;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastClickTime >= THROTTLE_MS) {
            if (delegate != null) {
                delegate.onClick(v);
            }
            // Updated only for forwarded clicks, so dropped clicks do not extend the window; a
            // null delegate still starts one.
            lastClickTime = currentTime;
        }
    }
}
