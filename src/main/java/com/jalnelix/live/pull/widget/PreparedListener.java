package com.jalnelix.live.pull.widget;

import com.pili.pldroid.player.PLOnPreparedListener;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Once the video is ready: its length is shown, and every second the time and seek bar follow
 * the playing position (not while the user drags the bar).
 */
final class PreparedListener implements PLOnPreparedListener {
    private final MediaControlLayout layout;

    PreparedListener(MediaControlLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onPrepared(int preparedTime) {
        layout.isPrepared = true;
        layout.duration = layout.videoView.getDuration();
        layout.endTimeView.setText(MediaControlLayout.formatTimeOf(layout, layout.duration));
        layout.stopUpdating();
        layout.progressExecutor = Executors.newSingleThreadScheduledExecutor();
        layout.progressExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (layout.isSeeking || layout.duration <= 0) {
                            return;
                        }
                        long position = layout.videoView.getCurrentPosition();
                        layout.currentTimeView.setText(MediaControlLayout.formatTimeOf(layout, position));
                        layout.seekBar.setProgress((int) (layout.seekBar.getMax() * position / layout.duration));
                    }
                });
            }
        }, 0, 1, TimeUnit.SECONDS);
    }
}
