package com.jalnelix.android.lib.vdplayer.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnelix.android.lib.vdplayer.IMediaPanel;
import com.jalnelix.android.lib.vdplayer.R;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.lib.vdplayer.widget.LogUtil;

import java.util.Locale;

/**
 * The player's own control panel: a cover, a play/pause button, a loading ring and a bar with the
 * position, a seek bar and the duration. A tap shows or hides the controls; subclasses add their
 * own layout on top and follow the show/hide through onDisplayAnimatorUpdate().
 */
public class DefaultMediaPanel extends FrameLayout implements IMediaPanel {

    private static final long DISPLAY_ANIMATION_MS = 200;
    private static final long PROGRESS_INTERVAL_MS = 500;

    private VDPlayerView playerView;
    private Uri placeholderUri;
    private long defaultDuration;

    private ImageView coverView;
    private ImageView playButton;
    private ImageView progressView;
    private View controllerBar;
    private TextView positionText;
    private TextView durationText;
    private SeekBar seekBar;
    private boolean seeking;
    private boolean controllerShown = true;
    private ValueAnimator displayAnimator;

    private final VDVideoView.OnStateListener stateListener = new VDVideoView.OnStateListener() {
        @Override
        public void beforeStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {
        }

        @Override
        public void onStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {
            updateState();
        }

        @Override
        public void onBufferingStart() {
            progressView.setVisibility(VISIBLE);
        }

        @Override
        public void onBufferingEnd() {
            progressView.setVisibility(GONE);
        }

        @Override
        public void onError(int what, int extra) {
            progressView.setVisibility(GONE);
            updateState();
        }
    };

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (playerView != null && playerView.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public DefaultMediaPanel(Context context) {
        this(context, 0);
    }

    /**
     * @param layoutResId a layout laid over the default controls, 0 for none
     */
    public DefaultMediaPanel(Context context, int layoutResId) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.vd_play_layout_default_media_panel, this, true);
        if (layoutResId != 0) {
            inflater.inflate(layoutResId, this, true);
        }
        findViews();
        setupViews();
    }

    void findViews() {
        coverView = findViewById(R.id.vd_play_img_cover);
        playButton = findViewById(R.id.vd_play_img_play);
        progressView = findViewById(R.id.vd_play_img_progress);
        controllerBar = findViewById(R.id.vd_play_ll_controller);
        positionText = findViewById(R.id.vd_play_txt_position);
        durationText = findViewById(R.id.vd_play_txt_duration);
        seekBar = findViewById(R.id.vd_play_seek_bar);
    }

    void setupViews() {
        progressView.setImageDrawable(new LoadingDrawable(Color.WHITE, 4));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerView == null) {
                    return;
                }
                if (playerView.isPlaying()) {
                    playerView.pause();
                } else {
                    playerView.start();
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showController(!controllerShown);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    positionText.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                if (playerView != null) {
                    playerView.seekTo(bar.getProgress());
                }
            }
        });
        updateState();
    }

    /**
     * Shows or hides the controls with a short fade.
     */
    public void showController(boolean show) {
        controllerShown = show;
        if (displayAnimator != null) {
            displayAnimator.cancel();
        }
        float from = controllerBar.getAlpha();
        displayAnimator = ValueAnimator.ofFloat(from, show ? 1f : 0f);
        displayAnimator.setDuration(DISPLAY_ANIMATION_MS);
        displayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onDisplayAnimatorUpdate((Float) animation.getAnimatedValue());
            }
        });
        displayAnimator.start();
    }

    /**
     * @param fraction 0 hidden, 1 fully shown
     */
    void onDisplayAnimatorUpdate(float fraction) {
        controllerBar.setAlpha(fraction);
        playButton.setAlpha(fraction);
    }

    /**
     * Brings the controls in line with the player's state.
     */
    public void updateState() {
        boolean playing = playerView != null && playerView.isPlaying();
        playButton.setSelected(playing);
        if (playerView == null || playerView.isStopped() || playerView.isComplete()) {
            progressView.setVisibility(GONE);
        } else if (playerView.isPreparing()) {
            progressView.setVisibility(VISIBLE);
        } else if (!playerView.isBuffering()) {
            progressView.setVisibility(GONE);
        }
        removeCallbacks(progressUpdater);
        updateProgress();
        if (playing) {
            postDelayed(progressUpdater, PROGRESS_INTERVAL_MS);
        }
    }

    private void updateProgress() {
        long duration = defaultDuration;
        long position = 0;
        if (playerView != null && playerView.isAfterPrepared()) {
            duration = playerView.getDuration();
            position = playerView.getCurrentPosition();
        }
        if (playerView != null && playerView.isComplete()) {
            position = duration;
        }
        durationText.setText(formatTime(duration));
        if (!seeking) {
            seekBar.setMax((int) Math.max(duration, 0));
            seekBar.setProgress((int) Math.max(position, 0));
            positionText.setText(formatTime(position));
        }
    }

    static String formatTime(long ms) {
        long totalSeconds = Math.max(ms, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    @Override
    public void setDefaultDuration(long duration) {
        defaultDuration = duration;
        updateProgress();
    }

    @Override
    public void setPlaceholderImage(Uri uri) {
        placeholderUri = uri;
        coverView.setImageURI(uri);
    }

    @Override
    public Uri getPlaceholderImageUri() {
        return placeholderUri;
    }

    @Override
    public void showPlaceholderImage() {
        coverView.setVisibility(VISIBLE);
    }

    @Override
    public void hidePlaceholderImage() {
        coverView.setVisibility(GONE);
    }

    @Override
    public View getControllerView() {
        return this;
    }

    @Override
    public VDPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public void setPlayerView(VDPlayerView playerView) {
        if (this.playerView != null) {
            this.playerView.removeStateListener(stateListener);
        }
        this.playerView = playerView;
        if (playerView != null) {
            playerView.addStateListener(stateListener);
        }
        updateState();
    }

    @Override
    public void error(String message, Throwable cause) {
        LogUtil.e(message, cause);
        updateState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(progressUpdater);
        if (displayAnimator != null) {
            displayAnimator.cancel();
        }
    }
}
