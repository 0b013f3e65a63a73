package com.jalnelix.live.push.activity;

import android.widget.Toast;

/**
 * Tells the anchor that the live streams over mobile data.
 */
final class NetworkTipRunnable implements Runnable {
    private final PushStreamActivity activity;

    NetworkTipRunnable(PushStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.destroyed) {
            Toast.makeText(activity, "当前为移动网络，直播将消耗流量", Toast.LENGTH_LONG).show();
        }
    }
}
