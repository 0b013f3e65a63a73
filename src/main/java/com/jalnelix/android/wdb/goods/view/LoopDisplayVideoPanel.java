/*
 * Acts as the media panel for a VDPlayerView, drawing a progress bar and a placeholder cover.
 * Player state changes drive updateProgress, which adds up played time, sets the bar and reposts
 * itself while playing, so it keeps running as long as playback lasts. With an anchor view set and
 * visible, a finished non-looping video calls the dismiss listener instead. Touch interception is
 * switched by enableIntercept and disableIntercept. release stops the player and detaches from it.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalnelix.android.lib.vdplayer.IMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.wdb.goods.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 视频播放panel
 */
public class LoopDisplayVideoPanel extends FrameLayout implements IMediaPanel {

    private static final String TAG = "LoopDisplayVideoPanel";

    private ProgressBar progressBar;
    private WdImageView placeHolder;
    private VDPlayerView playerView;

    /**
     * Starts true, so the panel lets touches through to its children until enableIntercept runs.
     */
    private boolean interceptDisabled = true;
    private View anchorView;
    private boolean locked = false;

    /**
     * Last non-zero player position seen, in milliseconds.
     */
    private long lastPosition = 0;


    private VDVideoView.OnStateListener stateListener = new VDVideoView.OnStateListener() {
        @Override
        public void beforeStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {

        }

        @Override
        public void onStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {
            Log.e(TAG, oldState.name() + "--------" + newState.name() + "-------" + this.toString());
            if (newState == VDVideoView.PlayStateParams.PLAYING) {
                updateProgress();
            }
        }

        @Override
        public void onError(int errorCode, int bizCode) {

        }

        @Override
        public void onBufferingStart() {
            updateProgress();
        }

        @Override
        public void onBufferingEnd() {
            updateProgress();
        }
    };
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();

        }
    };
    private Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            enableIntercept();
        }
    };

    private final int stateShown = 1;
    private final int stateHidden = 2;

    /**
     * -1 matches neither state, so the first enableIntercept or disableIntercept call always takes
     * effect.
     */
    private int currentState = -1;

    /** A panel with no anchor: the dynamic detail's video, which loops in place. */
    public LoopDisplayVideoPanel(Context context) {
        super(context);
        init();
    }

    public LoopDisplayVideoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoopDisplayVideoPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The anchor is stored after init; updateProgress reads it only to decide on dismissing.
     */
    public LoopDisplayVideoPanel(Context context, View anchorView) {
        super(context);
        init();
        this.anchorView = anchorView;
    }

    private void init() {
        inflate(getContext(), R.layout.wdb_goods_loop_display_panel, this);
        progressBar = findViewById(R.id.dync_top_progressbar);
        placeHolder = findViewById(R.id.place_holder);
    }

    public void setDismissViewListener(DismissListener dismissViewListener) {
        this.dismissListener = dismissViewListener;
    }


    private DismissListener dismissListener;

    @Override
    public void setDefaultDuration(long duration) {
        updateProgress();
    }

    @Override
    public void showPlaceholderImage() {
        if (placeHolder.getVisibility() != VISIBLE) {
            placeHolder.setVisibility(VISIBLE);
        }
    }

    /**
     * Each call made while the placeholder is not yet GONE posts another hide, 200 ms later.
     */
    private void hidePlaceholderDelayed() {
        if (placeHolder.getVisibility() != GONE) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    placeHolder.setVisibility(GONE);
                }
            }, 200);
        }
    }

    @Override
    public void hidePlaceholderImage() {
    }

    @Override
    public void error(String message, Throwable cause) {
    }

    @Override
    public View getControllerView() {
        return this;
    }

    @Override
    public VDPlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Moves the state listener from the old player to the new one, so only one player drives the
     * panel; passing null only detaches.
     */
    @Override
    public void setPlayerView(VDPlayerView playerView) {
        if (this.playerView != null) {
            this.playerView.removeStateListener(stateListener);
        }
        this.playerView = playerView;
        if (playerView != null) {
            playerView.addStateListener(stateListener);
            updateProgress();
        }
    }

    @Override
    public void setPlaceholderImage(Uri imageUri) {

    }

    @Override
    public Uri getPlaceholderImageUri() {
        return null;
    }

    private void updateProgress() {
        if (playerView == null) {
            return;
        }
        // Completion triggers a dismiss only with a visible anchor and looping off. The progress
        // update is then skipped.
        if (playerView.isComplete() && anchorView != null && anchorView.getVisibility() == VISIBLE && !playerView.isLooping()) {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            return;
        }
        // Zero positions are skipped. Played time grows only on forward moves: 1000 to 1500 adds
        // 500, while a seek back to 800 adds nothing and sets lastPosition to 800.
        if (playerView.getCurrentPosition() != 0) {
            if (playerView.getCurrentPosition() > lastPosition) {
                playedTime += playerView.getCurrentPosition() - lastPosition;
            }
            lastPosition = playerView.getCurrentPosition();
        }
        long duration = playerView.getDuration();
        // A finished video shows a full bar. Otherwise, e.g. position 1500 of 6000, the bar shows
        // 100 * 1500 / 6000 = 25.
        long position = playerView.isComplete() ? duration : lastPosition;
        int progressPercent = 0;
        if (duration != 0) {
            progressPercent = (int) (100 * position / duration);
        }
        progressBar.setProgress(duration == 0 ?
                0 : (int) (100 * position / duration));
        // While playing, the cover fades out and another update is queued. When not started, or
        // while buffering, the cover is shown.
        if (playerView.isPlaying()) {
            hidePlaceholderDelayed();
            post(progressRunnable);
        } else if (!playerView.isStarted() ||
                playerView.isBuffering()) {
            showPlaceholderImage();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.e("touch", "onInterceptTouchEvent:" + ev.getAction() + "  return:" + !interceptDisabled);
        return !interceptDisabled;
    }

    /**
     * Does nothing while locked or when already in the hidden state; otherwise the panel starts
     * intercepting touches.
     */
    private void enableIntercept() {
        if (locked) {
            return;
        }
        if (currentState == stateHidden) {
            return;
        }
        currentState = stateHidden;
        interceptDisabled = false;
    }

    /**
     * Also cancels a pending pauseRunnable, so a queued enableIntercept cannot undo this call.
     */
    private void disableIntercept() {
        if (currentState == stateShown) {
            return;
        }
        currentState = stateShown;
        interceptDisabled = true;
        removeCallbacks(pauseRunnable);
    }

    private long playedTime = 0;

    /** Shows the progress line under the video, or hides it. */
    public void setAutoSeekBar(boolean show) {
        progressBar.setVisibility(show ? VISIBLE : GONE);
    }

    /** The cover fills the width (a flat video) or the whole panel. */
    public void setFitWidth(boolean fitWidth) {
        placeHolder.setScaleType(fitWidth ? android.widget.ImageView.ScaleType.FIT_CENTER
                : android.widget.ImageView.ScaleType.CENTER_CROP);
    }

    public void pause() {
        if (playerView != null) {
            playerView.pause();
        }
    }

    /** Stops the video and lets the player go. */
    public void release() {
        // The queued runnables are removed before the player stops, and setPlayerView(null) then
        // drops the state listener.
        removeCallbacks(progressRunnable);
        removeCallbacks(pauseRunnable);
        if (playerView != null) {
            playerView.stop();
        }
        setPlayerView(null);
    }

    /** How long the video has played, in milliseconds. */
    public long getPlayDuration() {
        return playedTime;
    }

    /** Where the video is, in milliseconds, to go on from there elsewhere. */
    public long getCurrentSeekPosition() {
        return lastPosition;
    }

    public interface DismissListener {
        void onDismiss();
    }
}
