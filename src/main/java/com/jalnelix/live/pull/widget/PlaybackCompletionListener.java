package com.jalnelix.live.pull.widget;

import com.jalnelix.live.pull.R;
import com.pili.pldroid.player.PLOnCompletionListener;

/**
 * At the video's end: the progress stops at the end and the button offers to play again.
 */
final class PlaybackCompletionListener implements PLOnCompletionListener {
    private final MediaControlLayout layout;

    PlaybackCompletionListener(MediaControlLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onCompletion() {
        layout.stopUpdating();
        layout.seekBar.setProgress(layout.seekBar.getMax());
        layout.currentTimeView.setText(MediaControlLayout.formatTimeOf(layout, layout.duration));
        layout.controlButton.setImageResource(R.drawable.live_pull_icon_media_play);
    }
}
