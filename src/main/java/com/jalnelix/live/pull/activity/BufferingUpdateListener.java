package com.jalnelix.live.pull.activity;

import com.pili.pldroid.player.PLOnBufferingUpdateListener;

/**
 * While the stream buffers the live tip shows (it hides itself shortly after the last call).
 */
final class BufferingUpdateListener implements PLOnBufferingUpdateListener {
    private final PullStreamActivity activity;

    BufferingUpdateListener(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (percent < 100) {
            activity.showLiveTip();
        }
    }
}
