package com.jalnelix.live.pull.widget;

import android.widget.SeekBar;

/**
 * Dragging the seek bar shows the time under the finger; letting go seeks the video there.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final MediaControlLayout layout;

    SeekBarListener(MediaControlLayout layout) {
        this.layout = layout;
    }

    private long timeAt(SeekBar seekBar, int progress) {
        return seekBar.getMax() == 0 ? 0 : layout.duration * progress / seekBar.getMax();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            layout.currentTimeView.setText(MediaControlLayout.formatTimeOf(layout, timeAt(seekBar, progress)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        layout.isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (layout.isPrepared) {
            layout.videoView.seekTo(timeAt(seekBar, seekBar.getProgress()));
        }
        layout.isSeeking = false;
    }
}
