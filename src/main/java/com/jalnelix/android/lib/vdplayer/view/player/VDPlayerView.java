package com.jalnelix.android.lib.vdplayer.view.player;

import android.content.Context;
import com.jalnelix.android.lib.vdplayer.IMediaPanel;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import com.jalnelix.android.lib.vdplayer.view.VDVideoView;

/**
 * A video view with an optional control panel over it and a logic controller that starts
 * playback by itself once a source is set.
 */
public class VDPlayerView extends VDVideoView {

    private IMediaPanel mediaPanel;

    /**
     * What the player does by itself: prepare and play a new source, seek back to where it was.
     */
    public static class LogicController {
        private boolean autoPrepare;
        private boolean autoPlay;
        private boolean autoSeek;
        private float autoPlayMinVelocity;
        private boolean playUnique = true;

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

        /**
         * Whether starting this player pauses the one that played before it (on by default); list
         * cards that may play side by side turn it off.
         */
        public void setPlayUnique(boolean playUnique) {
            this.playUnique = playUnique;
        }

        public boolean isPlayUnique() {
            return playUnique;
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
    private Uri coverUri;
    /** Width to height; 0 keeps the size the layout gives. */
    private float viewAspectRatio;

    /** The last player started with play-unique on. */
    private static WeakReference<VDPlayerView> uniquePlayer = new WeakReference<>(null);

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

    @Override
    public void start() {
        if (logicController.isPlayUnique()) {
            VDPlayerView last = uniquePlayer.get();
            if (last != null && last != this && last.isPlaying()) {
                last.pause();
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

    /** Replaces the panel: the old one is taken off and let go of this player. */
    public void setMediaPanel(IMediaPanel panel) {
        if (mediaPanel == panel) {
            return;
        }
        if (mediaPanel != null) {
            View old = mediaPanel.getControllerView();
            if (old != null) {
                removeView(old);
            }
            mediaPanel.setPlayerView(null);
        }
        mediaPanel = panel;
        if (panel == null) {
            return;
        }
        View controller = panel.getControllerView();
        if (controller != null) {
            if (controller.getParent() instanceof ViewGroup) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        panel.setPlayerView(this);
    }

    /** What shows behind the video before its first frame and around it. */
    public void setVideoBackground(Drawable background) {
        setBackground(background);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        View controller = mediaPanel == null ? null : mediaPanel.getControllerView();
        if (controller != null && child != controller && controller.getParent() == this) {
            controller.bringToFront();
        }
    }
}
