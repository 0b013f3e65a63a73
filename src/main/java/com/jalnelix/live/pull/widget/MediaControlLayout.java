/*
 * Playback controls drawn over a PLVideoTextureView: a play/pause button, a seek bar, and elapsed
 * and total time. Nothing responds until setVideoView is called, since it wires the button, the
 * seek bar and the player's buffering, completion and prepared events to same-package listener
 * classes, each constructed with this layout. isSeeking, isPrepared and duration are
 * package-visible state for those listeners, and stopUpdating shuts down progressExecutor.
 */
package com.jalnelix.live.pull.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.jalnelix.live.pull.R;

import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;

public class MediaControlLayout extends FrameLayout {
    Context context;
    /**
     * volatile, so a change made on one thread is seen by reads on another.
     */
    volatile boolean isSeeking = false;
    boolean isPrepared = false;
    long duration;

    ImageView controlButton;
    TextView currentTimeView;
    TextView endTimeView;
    SeekBar seekBar;

    PLVideoTextureView videoView;
    /**
     * stopUpdating shuts it down and sets it to null.
     */
    ScheduledExecutorService progressExecutor;

    // 供同包的监听器格式化时间
    static String formatTimeOf(MediaControlLayout layout, long time) {
        return layout.formatTime(time);
    }

    public MediaControlLayout(Context context) {
        super(context);
        init(context);
    }

    public MediaControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MediaControlLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.live_pull_layout_media_control, this, true);
        controlButton = findViewById(R.id.img_control);
        currentTimeView = findViewById(R.id.tv_current_time);
        endTimeView = findViewById(R.id.tv_end_time);
        seekBar = findViewById(R.id.seek_bar);
    }

    public void setVideoView(PLVideoTextureView videoView) {
        // Null is rejected at once, since bindListeners registers listeners on this player.
        if (videoView == null) {
            throw new IllegalArgumentException("videoView can not be null!");
        }

        this.videoView = videoView;
        bindListeners();
    }

    private void bindListeners() {
        controlButton.setOnClickListener(new PlayPauseListener(this));
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        videoView.setOnBufferingUpdateListener(new BufferingUpdateListener(this));
        videoView.setOnCompletionListener(new PlaybackCompletionListener(this));
        videoView.setOnPreparedListener(new PreparedListener(this));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // Each time the window becomes visible the button is reset to the pause icon.
            controlButton.setImageDrawable(context.getResources().getDrawable(R.drawable.live_pull_icon_media_pause));
        }
    }

    /**
     * Milliseconds are truncated to whole seconds and then split into h:m:s. Example: 3725000 ms
     * gives 3725 s, so s = 5, m = 62 % 60 = 2 and h = 1, printed as "01:02:05". Hours are not
     * wrapped, so 100 h prints as "100:00:00"; Locale.US keeps the digits ASCII.
     */
    private String formatTime(long time) {
        int second = (int) (time / 1000);
        int s = second % 60;
        int m = (second / 60) % 60;
        int h = second / 3600;

        return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
    }

    public void stopUpdating() {
        // shutdownNow interrupts running tasks, and clearing the field makes later calls do
        // nothing.
        if (progressExecutor != null && !progressExecutor.isShutdown()) {
            progressExecutor.shutdownNow();
            progressExecutor = null;
        }
    }
}
