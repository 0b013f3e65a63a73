package com.jalnelix.android.lib.vdplayer.view.player;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.vdplayer.view.VDVideoView;

/**
 * A video view with an optional control panel over it and a logic controller that starts
 * playback by itself once a source is set.
 */
public class VDPlayerView extends VDVideoView {

    /**
     * What the player does by itself: prepare and play a new source, seek back to where it was.
     */
    public static class LogicController {
        private boolean autoPrepare;
        private boolean autoPlay;
        private boolean autoSeek;
        private float autoPlayMinVelocity;

        public void setAutoPrepare(boolean autoPrepare) {
            this.autoPrepare = autoPrepare;
        }

        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        public void setAutoSeek(boolean autoSeek) {
            this.autoSeek = autoSeek;
        }

        /**
         * Lists scrolling faster than this (px/s) do not auto-play.
         */
        public void setAutoPlayMinVelocity(float autoPlayMinVelocity) {
            this.autoPlayMinVelocity = autoPlayMinVelocity;
        }

        public boolean isAutoPlay() {
            return autoPlay;
        }

        public boolean isAutoPrepare() {
            return autoPrepare;
        }

        public boolean isAutoSeek() {
            return autoSeek;
        }

        public float getAutoPlayMinVelocity() {
            return autoPlayMinVelocity;
        }
    }

    private final LogicController logicController = new LogicController();
    private View mediaPanel;
    private Uri coverUri;

    public VDPlayerView(Context context) {
        super(context);
    }

    public VDPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VDPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VDPlayerView(Context context, Config config) {
        super(context, config);
    }

    public LogicController getDefaultLogicController() {
        return logicController;
    }

    /**
     * Puts the panel over the video; null takes the current one away.
     */
    public void setMediaPanel(View panel) {
        if (mediaPanel != null) {
            removeView(mediaPanel);
        }
        mediaPanel = panel;
        if (panel != null) {
            addView(panel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public Uri getCoverUri() {
        return coverUri;
    }

    /**
     * Sets the video and its cover; with auto-play on, playback starts at once.
     */
    public void setDataSource(Uri videoUri, Uri coverUri) {
        this.coverUri = coverUri;
        setDataSource(videoUri);
    }

    @Override
    public void setDataSource(Uri uri) {
        super.setDataSource(uri);
        if (uri != null && (logicController.isAutoPlay() || logicController.isAutoPrepare())) {
            start();
        }
    }
}
