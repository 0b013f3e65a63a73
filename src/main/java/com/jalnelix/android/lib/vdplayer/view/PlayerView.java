/*
 * A FrameLayout that stacks an IjkVideoView under a MediaPanel controller view and starts or
 * pauses playback by itself from where it sits on screen. Before each draw, the pre-draw listener
 * first works out a scroll speed from how the global visible rect moved. It then plays when at
 * least half the view shows and the speed is low, and pauses otherwise. The play-state listener
 * keeps PlayerViewManager's single current view and its per-URI position cache in step: leaving a
 * playing state saves the position, completion clears it, and a fresh start seeks back to it. The
 * stateChanging flag, set when the video size changes, holds off the visibility logic until a
 * later state change, a new source or a start clears it.
 */
package com.jalnelix.android.lib.vdplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.vdplayer.MediaPanel;
import com.jalnelix.android.lib.vdplayer.R;
import com.jalnelix.android.lib.vdplayer.widget.PlayerLog;
import com.jalnelix.android.lib.vdplayer.widget.PlayerViewManager;

/**
 * video播放视图
 */

public class PlayerView extends FrameLayout {

    /**
     * Not null after construction: initView either parses layout attributes or takes the caller's
     * options, and its autoPlay and ratioAspect feed auto-play and measuring.
     */
    @NonNull
    private PlayerViewOptions options;
    @NonNull
    private MediaPanel mediaPanel;
    /**
     * Working copy of options.autoPlay, refreshed on every state change and cleared when playback
     * enters a pause that was not marked by ignoreAutoPlay; updateVisibility auto-starts only
     * while it is true.
     */
    private boolean autoPlay;
    /**
     * Set by stopPlayback for pauses that must keep autoPlay on, and reset by the next
     * onStateChanged.
     */
    private boolean ignoreAutoPlay;
    @NonNull
    private IjkVideoView videoView;

    //    监听view的滑动，用来辅助判断当前playerview是否还需要播放
    //    监听view可见范围的变化
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // updateVelocity reads visibleRect as filled by the previous frame's updateVisibility,
            // so the speed used here lags by one frame.
            updateVelocity();
            updateVisibility();
            // Returning true lets the draw go ahead.
            return true;
        }
    };
    //    为true时不随可见性自动开始或停止播放
    private boolean stateChanging = false;
    //    视图滑动x方向的速度
    private int velocityX = 0;
    //    视图滑动y方向的速度
    private int velocityY = 0;
    //    视频是否是循环播放
    private boolean repeat = false;
    //    保存view可见范围
    private Rect visibleRect = new Rect();
    //    上次绘制的时间
    private long lastDrawTime = 0;
    //    上次绘制的顶部位置
    private int lastTop = 0;
    //    上次绘制的左边距离
    private int lastLeft = 0;
    //    上次绘制的右边边距离
    private int lastRight = 0;
    //    上次绘制的底部距离
    private int lastBottom = 0;

    //    playerview是否已经添加在window上，用来判断preDrawListener是否已经添加
    private boolean attached = false;
    private IjkVideoView.PlayStateListener playStateListener = new IjkVideoView.PlayStateListener() {
        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingEnd() {

        }

        @Override
        public void onStateChanging(@NonNull IjkVideoView.PlayStateParams playStateParams, @NonNull IjkVideoView.PlayStateParams playStateParams2) {
            // When the coming state is not playing, the position is stored under the URI before
            // playback stops, so a later fresh start can seek back to it. COMPLETE removes it.
            if (!playStateParams2.isPlaying()) {
                if (playStateParams2 == IjkVideoView.PlayStateParams.COMPLETE) {
                    clearPositionCache();
                } else {
                    savePosition();
                }
            }
        }

        @Override
        public void onStateChanged(@NonNull IjkVideoView.PlayStateParams oldState, @NonNull IjkVideoView.PlayStateParams newState) {
            switch (newState) {
                case SET_DATA:
                case IDLE:
                    break;
                case CAN_START:
                    break;
                case SUR_CRET:
                    break;
//                播放complet后需要根据状态循环播放或者停止
                case COMPLETE:
                    if (repeat) {
                        // With repeat on, completion rewinds to the start.
                        seekTo(0);
                    }
                // COMPLETE falls through to here, so it clears stateChanging like every state
                // except SET_DATA, IDLE, CAN_START and SUR_CRET.
                default:
                    stateChanging = false;
            }
//            播放中则将自己设置为当前播放视图
            if (videoView.isPlaying()) {
                PlayerView currPlayerView = PlayerViewManager.INSTANCE.getCurrPlayerView();
                // Only one view plays at a time: another current view is paused and its panel
                // reset, and because this passes no ignoreAutoPlay, that view's autoPlay turns
                // off.
                if (currPlayerView != null && currPlayerView != PlayerView.this) {
                    currPlayerView.stopQuietly(true, true);
                }
                PlayerViewManager.INSTANCE.setCurreentPlayerView(PlayerView.this);
            } else if (videoView.isIdle() && PlayerViewManager.INSTANCE.getCurrPlayerView() == PlayerView.this) {
                PlayerViewManager.INSTANCE.setCurreentPlayerView(null);
            }
            autoPlay = options.autoPlay;
            // Example: a scroll-out pause comes from stopPlayback(..., true), so autoPlay stays on
            // and the view resumes when scrolled back; a stop() call pauses with ignoreAutoPlay
            // false and disables it.
            if (!oldState.isPause() && newState.isPause() && !ignoreAutoPlay) {
                autoPlay = false;
            }
            ignoreAutoPlay = false;
            // Only a start that neither comes from nor goes to pause restores the cache, so
            // resuming from pause keeps the current spot; a cache of 0 or -1 (no URI) skips the
            // seek, and the entry is removed first so it is used once.
            if (newState.isStarted() && !newState.isPause() && !oldState.isPause()) {
//                播放复原
                long cache;
                if (videoView.getVideoUri() == null) {
                    cache = -1;
                } else {
                    cache = PlayerViewManager.INSTANCE.getPositionCache
                            (videoView.getVideoUri().toString());
                }
                if (cache > 0 && cache != videoView.getCurrentPosition()) {
                    PlayerViewManager.INSTANCE.removePositionCache(videoView.getVideoUri().toString());
                    seekTo(cache);
                }
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            // Blocks visibility-driven start and stop until a later qualifying state change.
            stateChanging = true;
        }
    };

    public PlayerView(Context context) {
        super(context);
        initView(context, null, 0, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, null);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, null);
    }

    public PlayerView(Context context, PlayerViewOptions options) {
        super(context);
        // Uses the given options as they are, including options.source for the video view, instead
        // of reading layout attributes.
        initView(context, null, 0, options);
    }

    public IjkVideoView.PlayStateParams getState() {
        if (videoView == null) {
            return IjkVideoView.PlayStateParams.IDLE;
        }
        return videoView.getState();
    }

    /**
     * 设置视频源数据，一般videoUri是网络url，placeholderUri是本地url
     *
     * @param videoUri       视频url
     * @param placeholderUri 占位图url
     */
    public void setVideoSource(Uri videoUri, Uri placeholderUri) {
        mediaPanel.setPlaceholderImage(placeholderUri);
        // The placeholder is always forwarded; the player is released and reloaded only for a null
        // or different URI, so setting the same URI again keeps playback going.
        if (videoUri == null || !videoUri.equals(videoView.getVideoUri())) {
            stateChanging = false;
            videoView.release();
            videoView.setDataSource(videoUri);
        }
    }

    /**
     * 设置ratio aspect，动态调整view的大小
     */
    public void setRatioAspect(float ratioAspect) {
        // A value above 0 makes onMeasure fit this width/height ratio; zero or less leaves normal
        // measuring.
        options.ratioAspect = ratioAspect;
        requestLayout();
    }

    /**
     * 设置是否自动播放
     */
    public void setAutoPlay(boolean autoPlay) {
        if (autoPlay != options.autoPlay) {
            // Only options.autoPlay changes here; the working autoPlay flag picks it up at the
            // next state change.
            options.autoPlay = autoPlay;
        }
    }

    /**
     * 设置新的mediapanel，原先的mediapanel会自动移除
     */
    public void setMediaPanel(MediaPanel mediaPanel) {
        if (mediaPanel == null) {
            // A null panel is replaced by an EmptyMediaPanel, so mediaPanel is never null.
            mediaPanel = new EmptyMediaPanel(getContext());
        }
        if (this.mediaPanel != null) {
            // The old panel is detached from the player and its view removed, and its placeholder
            // URI carries over to the new panel.
            this.mediaPanel.setVideoPlayer(null);
            removeView(this.mediaPanel.getControllerView());
            mediaPanel.setPlaceholderImage(this.mediaPanel.getPlaceholderImageUri());
        }
        this.mediaPanel = mediaPanel;
        // Added after the video view, so the controller draws on top of it.
        addView(mediaPanel.getControllerView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .MATCH_PARENT));
        mediaPanel.setVideoPlayer(videoView);
    }

    public MediaPanel getMediaPanel() {
        return mediaPanel;
    }

    /**
     * 设置视频是否循环播放，默认{@code false}
     */
    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public IjkVideoView getVideoView() {
        return videoView;
    }

    public void addPlayStateListener(IjkVideoView.PlayStateListener listener) {
        videoView.addPlayStateListener(listener);
    }

    public void removePlayStateListener(IjkVideoView.PlayStateListener listener) {
        videoView.removePlayStateListener(listener);
    }


    /**
     * 停止视频播放
     *
     * @param notifyPanal 是否重置{@link #mediaPanel}
     */
    public void stop(boolean notifyPanal) {
        // changeAutoPlay false means the resulting pause turns autoPlay off.
        stopPlayback(notifyPanal, false);
    }

    /**
     * 强制执行{@link #pauseIfPlaying(boolean)}
     */
    public void pause() {
        pauseIfPlaying(true);
    }

    /**
     * 未在切换状态或强制时，开始视频播放并通知{@link #mediaPanel}
     *
     * @param changeUiWidgetVisiblity 为true时即使正在切换状态也执行
     */
    public void pauseIfPlaying(boolean changeUiWidgetVisiblity) {
        // Starts the video view and the panel; while stateChanging is set only a call with true
        // gets through, and without a URI nothing happens.
        if (stateChanging && !changeUiWidgetVisiblity) {
            return;
        }
        if (videoView.getVideoUri() == null) {
            return;
        }
        // Starting clears stateChanging so visibility handling resumes.
        stateChanging = false;
        videoView.start();
        mediaPanel.start();
    }

    /**
     * 清除上一次播放记录
     */
    public void clearPositionCache() {
        Uri uri = videoView.getVideoUri();
        if (uri != null) {
            PlayerViewManager.INSTANCE.removePositionCache(uri.toString());
        }
    }

    /**
     * 跳到指定的时间播放
     */
    public void seekTo(long mSec) {
        PlayerLog.log("seek position: " + mSec);
        videoView.seekTo(mSec);
    }

    /**
     * 释放view占用资源
     */
    public void release() {
        videoView.release();
        mediaPanel.reset();
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr, PlayerViewOptions options) {
        if (options == null) {
            options = parseOptions(attrs, defStyleAttr);
            // Without options, both the options and the video view come from the XML attributes.
            videoView = new IjkVideoView(context, attrs);
        } else {
            videoView = new IjkVideoView(context, options.source);
        }
        videoView.setBackgroundColor(Color.BLACK);
        videoView.addPlayStateListener(playStateListener);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.options = options;
        // Installs the default controller and wires it to videoView.
        setMediaPanel(new DefaultMediaPanel(context));
    }

    private PlayerViewOptions parseOptions(AttributeSet attrs, int defStyleAttr) {
        PlayerViewOptions options = new PlayerViewOptions();
        // Missing attributes fall back to the PlayerViewOptions defaults, false and -1.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.PlayerView, defStyleAttr, 0);
        options.setAutoPlay(attributes.getBoolean(R.styleable.PlayerView_idl_player_view_can_auto_play, options
                .autoPlay));
        options.ratioAspect = attributes.getFloat(R.styleable.PlayerView_idl_player_view_ratio_aspect, options
                .ratioAspect);
        // The TypedArray must be recycled after reading.
        attributes.recycle();
        return options;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: ratio 16/9 with an exact width of 1080 gives height (int)(1080 / 1.7778) = 607;
        // with only the height exact at 608, width is (int)(608 * 1.7778) = 1080.
        if (options.ratioAspect > 0) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSize, heightSize;
            // Width follows height only when height is exact and width is not; every other mode
            // pair derives height from the measured width.
            if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                widthSize = (int) (getMeasuredHeight() * options.ratioAspect);
                heightSize = getMeasuredHeight();
            } else {
                widthSize = getMeasuredWidth();
                heightSize = (int) (widthSize / options.ratioAspect);
            }
            // Measures again with both sizes exact so children fill the ratio box.
            super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
        }
    }

    /**
     * 停止播放
     *
     * @param notifyPanal    直接改变mediapanel的显示状态
     * @param changeAutoPlay 为true时此次停止不关闭自动播放
     */
    private void stopPlayback(boolean notifyPanal, boolean changeAutoPlay) {
        // Read by onStateChanged when the resulting pause arrives.
        ignoreAutoPlay = changeAutoPlay;
        videoView.pause();
        if (notifyPanal) {
            mediaPanel.reset();
        }
    }

    /**
     * 更新视频播放和停止
     *
     * @return view是否可见
     */
    private boolean updateVisibility() {
        // While stateChanging is set, visibility neither starts nor stops playback and the panel
        // is left as it is.
        if (stateChanging) {
            return false;
        }
        boolean canPlay;
        boolean stopPlayback = true;
        // getGlobalVisibleRect returns false when no part of the view is on screen.
        if (getGlobalVisibleRect(visibleRect)) {
//            view 可见
            long visibleArea = (long) (visibleRect.right - visibleRect.left) * (long) (visibleRect.bottom -
                    visibleRect.top);
            // Areas use long so large width-times-height products cannot overflow int.
            long viewArea = (long) (getRight() - getLeft()) * (long) (getBottom() - getTop());
            int maxVelocity = Math.max(Math.abs(velocityX), Math.abs(velocityY));
            // Example: a 1000x500 view needs at least 250000 visible pixels, such as 1000x250, to
            // count as shown.
            if (visibleArea >= viewArea / 2 && getWindowVisibility() == VISIBLE) {
//                view可见范围大于等于view的一半
                if (maxVelocity < 200 && getWindowVisibility() == VISIBLE) {
//                    view滑动很慢，可以自动播放
                    canPlay = true;
                    // Speed is in pixels per second; below 200 an idle or paused view auto-starts
                    // with its saved position kept.
                    if (autoPlay && (videoView.isIdle() || videoView.isPaused())) {
                        pauseAndClearCache(false, true);
                    }
                } else {
                    canPlay = false;
                }
            } else {
                // A mostly hidden view pauses; the panel is reset only when nothing is in
                // playback, and changeAutoPlay true keeps autoPlay so it can resume.
                if (videoView.isInPlaybackState()) {
                    stopPlayback(false, true);
                } else {
                    stopPlayback(true, true);
                }
                canPlay = false;
            }
        } else {
            if (videoView.isInPlaybackState()) {
                stopPlayback(false, true);
            } else {
                stopPlayback(true, true);
            }
            canPlay = false;
            // Fully off screen returns false, while a partly visible view returns true.
            stopPlayback = false;
        }
        // The panel is enabled only while the view is at least half visible, moving slowly and in
        // a visible window.
        mediaPanel.setEnabled(canPlay);
        return stopPlayback;
    }

    /**
     * 计算滑动速度，用来辅助判断什么时候停止视频播放
     */
    private void updateVelocity() {
        long now = System.currentTimeMillis();
        // The first draw after attach (lastDrawTime 0) and draws 5 ms or less apart keep the old
        // velocity but still record the rect.
        if (lastDrawTime != 0 && now - lastDrawTime > 5) {
            int deltaX = visibleRect.left - lastLeft;
            if (deltaX == 0) {
                // When the left edge did not move, the right edge is used, which still shows
                // movement while one edge is held at the clip boundary.
                deltaX = visibleRect.right - lastRight;
            }
            int deltaY = visibleRect.top - lastTop;
            if (deltaY == 0) {
                deltaY = visibleRect.bottom - lastBottom;
            }
            // Example: top moving from 300 to 280 over 16 ms gives -20 * 1000 / 16 = -1250 px/s.
            velocityX = Math.round(deltaX * 1000f / (now - lastDrawTime));
            velocityY = Math.round(deltaY * 1000f / (now - lastDrawTime));
        }
        lastDrawTime = now;
        lastTop = visibleRect.top;
        lastBottom = visibleRect.bottom;
        lastLeft = visibleRect.left;
        lastRight = visibleRect.right;
    }

    /**
     * 保存当前播放的位置
     */
    private void savePosition() {
        if (videoView.getVideoUri() != null) {
            long position = videoView.getCurrentPosition();
            Uri uri = videoView.getVideoUri();
            // Position 0 is not stored, and a completed video drops its entry instead.
            if (uri != null && position != 0 && videoView.getState() != IjkVideoView.PlayStateParams.COMPLETE) {
                PlayerViewManager.INSTANCE.setPositionCache(uri.toString(), position);
            } else if (uri != null && getState() == IjkVideoView.PlayStateParams.COMPLETE) {
                PlayerViewManager.INSTANCE.removePositionCache(uri.toString());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // attached keeps the same listener from being added twice.
        if (!attached) {
            attached = true;
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
        // Resetting lastDrawTime keeps the next speed from spanning the time spent off the window.
        lastDrawTime = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attached) {
            attached = false;
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        // Leaving the window releases the player and resets the panel.
        release();
        lastDrawTime = 0;
    }

    @Deprecated
    public void pauseAndClearCache(boolean changeUiWidgetVisiblity, boolean keepCache) {
        if (!keepCache) {
            // keepCache false removes the saved position first, so the start does not seek back to
            // it.
            clearPositionCache();
        }
        pauseIfPlaying(changeUiWidgetVisiblity);
    }

    @Deprecated
    public void stopQuietly(boolean notifyPanal, boolean unused) {
        // The second argument is ignored; this is stop with a panel reset and autoPlay turned off
        // by the resulting pause.
        stopPlayback(notifyPanal, false);
    }

    public static class PlayerViewOptions {
        IjkVideoView.Options source;
        boolean autoPlay = false;
        /**
         * -1 means no fixed ratio.
         */
        private float ratioAspect = -1f;

        public PlayerViewOptions setSource(IjkVideoView.Options source) {
            this.source = source;
            return this;
        }

        public PlayerViewOptions setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }
    }
}
