package com.jalnelix.live.push.activity;

import com.jalnelix.live.push.func.util.LiveLogger;
import com.jalnelix.stompbridge.internal.StompClient;

/**
 * The room's socket is connected.
 */
final class StompConnectListener implements StompClient.ConnectListener {
    private final PushStreamActivity activity;

    StompConnectListener(PushStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected() {
        LiveLogger.log("socket connected, live " + activity.liveId);
    }
}
