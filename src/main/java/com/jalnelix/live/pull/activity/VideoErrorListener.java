package com.jalnelix.live.pull.activity;

import com.pili.pldroid.player.PLOnErrorListener;

/**
 * A playback error shows the live tip; the room stays open.
 */
final class VideoErrorListener implements PLOnErrorListener {
    private final PullStreamActivity activity;

    VideoErrorListener(PullStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(int errorCode) {
        activity.showLiveTip();
        return true;
    }
}
