package com.jalnelix.live.pull.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalnelix.live.pull.R;

/**
 * Message 1025 (posted by showLoadingDelayed): the loading view hides once the playback plays.
 */
final class HandlerCallback implements Handler.Callback {
    private final PlayVideoActivity activity;

    HandlerCallback(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 1025) {
            return false;
        }
        if (activity.videoView.isPlaying()) {
            activity.findViewById(R.id.loading).setVisibility(View.GONE);
        }
        return true;
    }
}
