package com.jalnelix.live.pull.activity;

import com.jalnelix.stompbridge.internal.StompClient;

/**
 * When the room's socket drops while the room is open, the live tip shows.
 */
final class SocketConnectListener implements StompClient.StateListener {
    private final PullStreamActivity activity;

    SocketConnectListener(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(int state) {
        if (state == StompClient.STATE_DISCONNECTED && !activity.isFinishing()) {
            activity.showLiveTip();
        }
    }
}
