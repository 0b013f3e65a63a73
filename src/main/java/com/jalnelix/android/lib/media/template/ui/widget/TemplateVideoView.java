/*
 * Provides a looping video view with no media panel. When the superclass supplies a default logic
 * controller, it prepares and plays automatically but does not auto-seek. While attached to a
 * window it keeps one state listener registered, and only that listener's error callback acts.
 * Playback follows window visibility, starting when the window is visible and pausing otherwise.
 * start and stop also switch focusability, and stop clears the reverse callback on
 * Mp4LayerCollector.
 */
package com.jalnelix.android.lib.media.template.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.analytics.Mp4LayerCollector;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;

public class TemplateVideoView extends VDPlayerView {

    /**
     * A new listener is made on each attach and removed on detach; it is null before the first
     * attach.
     */
    VDVideoView.OnStateListener stateListener;

    public TemplateVideoView(Context context) {
        this(context, null);
    }

    public TemplateVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Setup runs after the superclass constructor, so a default logic controller made there is
        // already available.
        setupPlayer();
    }

    private void setupPlayer() {
        setLooping(true);
        setMediaPanel(null);
        if (getDefaultLogicController() != null) {
            getDefaultLogicController().setAutoPrepare(true);
            getDefaultLogicController().setAutoPlay(true);
            getDefaultLogicController().setAutoSeek(false);
            // The threshold is 400 scaled by screen density, for example 400 × 2.0 = 800 on a
            // density-2.0 screen.
            getDefaultLogicController().setAutoPlayMinVelocity(getResources().getDisplayMetrics().density * 400);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Of all the callbacks, only onError does anything, passing playback errors on to
        // onPlaybackError.
        stateListener = new VDVideoView.OnStateListener() {
            @Override
            public void beforeStateChange(VDVideoView.PlayStateParams from, VDVideoView.PlayStateParams to) {}

            @Override
            public void onStateChange(VDVideoView.PlayStateParams from, VDVideoView.PlayStateParams to) {}

            @Override
            public void onBufferingStart() {}

            @Override
            public void onBufferingEnd() {}

            @Override
            public void onError(int what, int extra) {
                TemplateVideoView.this.onPlaybackError();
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
        // Removes the same instance registered in onAttachedToWindow, so listeners do not pile up
        // across reattachments.
        removeStateListener(stateListener);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            // Starts when never started or when paused; a view that is already playing is left
            // alone.
            if (!isStarted() || isPaused()) {
                start();
            }
        } else {
            pause();
        }
    }

    private void onPlaybackError() {

    }

    public void restartPlayback() {
        // stop clears focusability and the reverse callback, and start then enables focusability
        // again before playing.
        stop();
        start();
    }

    @Override
    public void start() {
        // Focusable is enabled before the superclass begins playback.
        enableFocusable();
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
        disableFocusable();
        // The collector is a process-wide singleton, so this clears its reverse callback for every
        // user, not just this view.
        Mp4LayerCollector.getInstance().setReverseCallback(null);
    }
}
