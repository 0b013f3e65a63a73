package com.jalnelix.live.pull.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Message 1024 (posted by showLiveTip) hides the live tip again.
 */
final class UiMessageCallback implements Handler.Callback {
    private final PullStreamActivity activity;

    UiMessageCallback(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1024) {
            activity.liveTipText.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
