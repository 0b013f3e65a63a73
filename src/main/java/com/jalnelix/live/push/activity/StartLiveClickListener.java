package com.jalnelix.live.push.activity;

import android.view.View;

/**
 * The start button tells the server the live starts; the stream starts once it agrees.
 */
final class StartLiveClickListener implements View.OnClickListener {
    private final PushStreamActivity activity;

    StartLiveClickListener(PushStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.startPending) {
            return;
        }
        activity.startPending = true;
        activity.startLive();
    }
}
