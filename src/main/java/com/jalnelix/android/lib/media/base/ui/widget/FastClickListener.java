/*
 * Throttles clicks: onFastClick runs only when 1500 ms or more have passed since the last accepted
 * click, so the first click always passes. Other clicks are logged and dropped.
 */
package com.jalnelix.android.lib.media.base.ui.widget;

import android.util.Log;
import android.view.View;

public abstract class FastClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL_MS = 1500;

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime >= MIN_CLICK_INTERVAL_MS) {
            onFastClick(v);
            // Only accepted clicks update the timestamp, so tapping quickly and repeatedly does
            // not push back the next allowed click.
            lastClickTime = clickTime;
        } else {    // 快点
            Log.i("FastClickListener", "慢点...");
        }
    }

    protected abstract void onFastClick(View v);
}
