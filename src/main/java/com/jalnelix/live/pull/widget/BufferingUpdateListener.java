package com.jalnelix.live.pull.widget;

import com.pili.pldroid.player.PLOnBufferingUpdateListener;

/**
 * Shows how much of the video is buffered as the seek bar's second progress.
 */
final class BufferingUpdateListener implements PLOnBufferingUpdateListener {
    private final MediaControlLayout layout;

    BufferingUpdateListener(MediaControlLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onBufferingUpdate(int percent) {
        layout.seekBar.setSecondaryProgress(layout.seekBar.getMax() * percent / 100);
    }
}
