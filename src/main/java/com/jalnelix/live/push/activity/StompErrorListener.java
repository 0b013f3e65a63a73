package com.jalnelix.live.push.activity;

import android.widget.Toast;
import com.jalnelix.live.push.func.util.LiveLogger;
import com.jalnelix.stompbridge.internal.StompClient;

/**
 * The room's socket failed: the anchor is told that comments no longer arrive.
 */
final class StompErrorListener implements StompClient.ErrorListener {
    private final PushStreamActivity activity;

    StompErrorListener(PushStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String message) {
        LiveLogger.log("socket error: " + message);
        if (!activity.destroyed) {
            Toast.makeText(activity, "互动消息连接失败", Toast.LENGTH_SHORT).show();
        }
    }
}
