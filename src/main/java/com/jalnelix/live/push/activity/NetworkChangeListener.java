package com.jalnelix.live.push.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;
import com.jalnelix.live.base.tools.NetworkUtil;
import com.jalnelix.live.push.func.monitor.MonitorListener;

/**
 * When the connection drops the anchor is told; back on mobile data, the data tip shows.
 */
final class NetworkChangeListener implements MonitorListener {
    private final PushStreamActivity activity;

    NetworkChangeListener(PushStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Context context, Intent intent) {
        if (activity.destroyed) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Toast.makeText(activity, "网络已断开", Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtil.isWifi(context)) {
            activity.getWindow().getDecorView().post(new NetworkTipRunnable(activity));
        }
    }
}
