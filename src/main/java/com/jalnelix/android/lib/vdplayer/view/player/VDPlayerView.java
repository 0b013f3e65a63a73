package com.jalnelix.android.lib.vdplayer.view.player;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.jalnelix.android.lib.vdplayer.IMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;

import java.lang.ref.WeakReference;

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
        private boolean playUnique;
        private boolean moveAutoPlay = true;
        private float autoPlayVisibleAreaRatio = 0.5f;

        /**
         * A unique player pauses the unique player that played before it.
         */
        public void setPlayUnique(boolean playUnique) {
            this.playUnique = playUnique;
        }

        public boolean isPlayUnique() {
            return playUnique;
        }

        /**
         * Whether scrolling the player into or out of view plays or pauses it (with auto-play on).
         */
        public void setMoveAutoPlay(boolean moveAutoPlay) {
            this.moveAutoPlay = moveAutoPlay;
        }

        public boolean isMoveAutoPlay() {
            return moveAutoPlay;
        }

        /**
         * The share of the player's area that must be on screen for it to auto-play.
         */
        public void setAutoPlayVisibleAreaRatio(float ratio) {
            this.autoPlayVisibleAreaRatio = ratio;
        }

        public float getAutoPlayVisibleAreaRatio() {
            return autoPlayVisibleAreaRatio;
        }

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

    private static WeakReference<VDPlayerView> uniquePlayer;

    private LogicController logicController = new LogicController();
    private final Rect visibleRect = new Rect();

    /**
     * Plays or pauses an auto-play player as it scrolls into or out of view.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (!logicController.isAutoPlay() || !logicController.isMoveAutoPlay() || getVideoUri() == null) {
                return;
            }
            boolean visible = visibleAreaRatio() >= logicController.getAutoPlayVisibleAreaRatio();
            if (visible && !isPlaying() && !isPreparing()) {
                start();
            } else if (!visible && isPlaying()) {
                pause();
            }
        }
    };
    private IMediaPanel mediaPanel;
    private Uri coverUri;
    /** Width to height; 0 keeps the size the layout gives. */
    private float viewAspectRatio;

    /**
     * The panel's cover shows until the video plays, and again once it stops.
     */
    private final OnStateListener panelStateListener = new OnStateListener() {
        @Override
        public void beforeStateChange(PlayStateParams oldState, PlayStateParams newState) {
        }

        @Override
        public void onStateChange(PlayStateParams oldState, PlayStateParams newState) {
            if (mediaPanel == null) {
                return;
            }
            if (newState.isPlaying()) {
                mediaPanel.hidePlaceholderImage();
            } else if (newState.isStopped()) {
                mediaPanel.showPlaceholderImage();
            }
        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onBufferingEnd() {
        }

        @Override
        public void onError(int what, int extra) {
            if (mediaPanel != null) {
                mediaPanel.showPlaceholderImage();
                mediaPanel.error("play error: " + what + ", " + extra, null);
            }
        }
    };

    public VDPlayerView(Context context) {
        super(context);
        addStateListener(panelStateListener);
    }

    public VDPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addStateListener(panelStateListener);
    }

    public VDPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addStateListener(panelStateListener);
    }

    public VDPlayerView(Context context, Config config) {
        super(context, config);
        addStateListener(panelStateListener);
    }

    private float visibleAreaRatio() {
        int area = getWidth() * getHeight();
        if (area <= 0 || !getGlobalVisibleRect(visibleRect)) {
            return 0f;
        }
        return visibleRect.width() * visibleRect.height() / (float) area;
    }

    @Override
    public void start() {
        if (logicController.isPlayUnique()) {
            VDPlayerView previous = uniquePlayer == null ? null : uniquePlayer.get();
            if (previous != null && previous != this && previous.isStarted() && !previous.isPaused()) {
                previous.pause();
            }
            uniquePlayer = new WeakReference<>(this);
        }
        super.start();
    }

    /** Sizes the view so its height is its width divided by the ratio (width to height). */
    public void setViewAspectRatio(float viewAspectRatio) {
        this.viewAspectRatio = viewAspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewAspectRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / viewAspectRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    public LogicController getDefaultLogicController() {
        return logicController;
    }

    /** Plays by the given controller's rules instead of the default ones. */
    public void setLogicController(LogicController controller) {
        logicController = controller;
    }

    /**
     * Puts the panel over the video; null takes the current one away.
     */
    public void setMediaPanel(IMediaPanel panel) {
        if (mediaPanel != null) {
            if (mediaPanel.getControllerView() != null) {
                removeView(mediaPanel.getControllerView());
            }
            mediaPanel.setPlayerView(null);
        }
        mediaPanel = panel;
        if (panel != null) {
            // A panel that lays itself out elsewhere has no controller view to put over the video.
            View controller = panel.getControllerView();
            if (controller != null) {
                if (controller.getParent() instanceof ViewGroup) {
                    ((ViewGroup) controller.getParent()).removeView(controller);
                }
                addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            panel.setPlayerView(this);
            if (coverUri != null) {
                panel.setPlaceholderImage(coverUri);
            }
        }
    }

    public IMediaPanel getMediaPanel() {
        return mediaPanel;
    }

    /**
     * What shows behind the video before its first frame.
     */
    public void setVideoBackground(Drawable background) {
        setBackground(background);
    }

    public Uri getCoverUri() {
        return coverUri;
    }

    /**
     * Sets the video and its cover; with auto-play on, playback starts at once.
     */
    public void setDataSource(Uri videoUri, Uri coverUri) {
        this.coverUri = coverUri;
        if (mediaPanel != null) {
            mediaPanel.setPlaceholderImage(coverUri);
            mediaPanel.showPlaceholderImage();
        }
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
