package com.jalnelix.live.pull.activity;

import android.widget.Toast;

import com.pili.pldroid.player.PLOnErrorListener;

/**
 * A playback error is told to the viewer, and the loading view goes once it no longer plays.
 */
final class VideoErrorListener2 implements PLOnErrorListener {
    private final PlayVideoActivity activity;

    VideoErrorListener2(PlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(int errorCode) {
        Toast.makeText(activity, "播放失败(" + errorCode + ")", Toast.LENGTH_SHORT).show();
        activity.showLoadingDelayed();
        return true;
    }
}
