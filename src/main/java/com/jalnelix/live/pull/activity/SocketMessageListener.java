package com.jalnelix.live.pull.activity;

import android.util.Log;

import com.jalnelix.stompbridge.internal.StompClient;

/**
 * Logs each message the room's socket receives.
 */
final class SocketMessageListener implements StompClient.MessageListener {
    private final PullStreamActivity activity;

    SocketMessageListener(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(String destination, String body) {
        Log.d("PullStream", "live " + activity.liveId + " <- " + destination + ": " + body);
    }
}
