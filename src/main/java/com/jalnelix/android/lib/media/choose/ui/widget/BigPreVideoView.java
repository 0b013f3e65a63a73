/*
 * Wraps the player view for full-screen preview. Every constructor runs configurePlayer, so
 * playback loops and the default logic controller, when there is one, auto-prepares, auto-plays
 * and auto-seeks. A state listener is added when the view is attached and removed when it is
 * detached. Playback follows window visibility, and start and stop switch focusability around the
 * superclass calls. The ScalableView methods report a fixed scale of 1, so a drag wrapper such as
 * FingerDragHelper always sees this view at its minimum scale.
 */
package com.jalnelix.android.lib.media.choose.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.analytics.Mp4LayerCollector;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;

import melrelor.preview.ScalableView;

/**
 * 预览的视频播放器
 */
public class BigPreVideoView extends VDPlayerView implements ScalableView {
    private VDVideoView.OnStateListener stateListener;

    public BigPreVideoView(Context context) {
        super(context);
        configurePlayer();
    }

    public BigPreVideoView(Context context, VDVideoView.Config config) {
        super(context, config);
        configurePlayer();
    }

    public BigPreVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configurePlayer();
    }

    public BigPreVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configurePlayer();
    }

    private void configurePlayer() {
        setLooping(true);
        // Passing null leaves this view with no media control panel.
        setMediaPanel(null);

        if (getDefaultLogicController() != null) {
            getDefaultLogicController().setAutoPrepare(true);
            getDefaultLogicController().setAutoPlay(true);
            getDefaultLogicController().setAutoSeek(true);
            // The threshold is 400 density-independent pixels converted to pixels; at a density of
            // 3.0 that is 1200.
            getDefaultLogicController().setAutoPlayMinVelocity(400 * getResources().getDisplayMetrics().density);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new listener is created on each attach and kept in the field, so onDetachedFromWindow
        // removes this same instance.
        stateListener = new VDVideoView.OnStateListener() {
            @Override
            public void onStateChange(VDVideoView.PlayStateParams paramsFrom, VDVideoView.PlayStateParams paramsTo) {

            }

            @Override
            public void beforeStateChange(VDVideoView.PlayStateParams paramsFrom, VDVideoView.PlayStateParams paramsTo) {

            }

            @Override
            public void onError(int what, int extra) {
                onPlaybackError();
            }

            @Override
            public void onBufferingStart() {

            }

            @Override
            public void onBufferingEnd() {

            }
        };
        addStateListener(stateListener);
    }

    @Override
    public void addStateListener(VDVideoView.OnStateListener listener) {
        super.addStateListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeStateListener(stateListener);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible resumes playback if it was never started or is paused; any other
        // visibility pauses it.
        if (visibility == VISIBLE) {
            if (!isStarted() || isPaused()) {
                start();
            }
        } else {
            pause();
        }
    }

    private void onPlaybackError() {
    }

    @Override
    public int getMaxTouchCount() {
        // touchCount is private and nothing in this class assigns it, so this returns 0, which
        // FingerDragHelper accepts as a single-touch state.
        return touchCount;
    }

    private int touchCount;

    @Override
    public float getScale() {
        return 1.0f;
    }

    @Override
    public float getMinimumScale() {
        return 1.0f;
    }

    /**
     * 停止后重新播放
     */
    public void restart() {
        // stop() also clears focusability and the collector's reverse callback, and then start()
        // turns focusability back on.
        stop();
        start();
    }

    @Override
    public void start() {
        // Focusability is turned on before the superclass starts playback, and stop() turns it off
        // after the superclass stops.
        enableFocusable();
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
        disableFocusable();
        // Each stop clears the reverse callback on the shared singleton collector.
        Mp4LayerCollector.getInstance().setReverseCallback(null);
    }

}
