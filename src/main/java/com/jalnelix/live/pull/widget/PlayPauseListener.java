package com.jalnelix.live.pull.widget;

import android.view.View;

import com.jalnelix.live.pull.R;

/**
 * The play/pause button: pauses a playing video, plays a paused one, and shows the other icon.
 */
final class PlayPauseListener implements View.OnClickListener {
    private final MediaControlLayout layout;

    PlayPauseListener(MediaControlLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.videoView.isPlaying()) {
            layout.videoView.pause();
            layout.controlButton.setImageResource(R.drawable.live_pull_icon_media_play);
        } else {
            layout.videoView.start();
            layout.controlButton.setImageResource(R.drawable.live_pull_icon_media_pause);
        }
    }
}
