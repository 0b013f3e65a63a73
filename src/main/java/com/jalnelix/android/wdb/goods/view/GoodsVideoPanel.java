/*
 * Overlays a video player with a placeholder image, a play button and a spinning progress icon,
 * switching between them as the player reports state changes. setPlayerView attaches stateListener
 * to a VDPlayerView. On each change it reads flags on the GoodsVideoView to decide whether
 * playback is blocked, and otherwise maps the new state to a loading, playing, paused or finished
 * look. Tapping the play button checks the network and mobile-data permission before calling
 * playClickListener. Errors from the player or the IMediaPanel error callback end in a toast.
 */
package com.jalnelix.android.wdb.goods.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.vdplayer.IMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.LoadingDrawable;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.util.VideoPlayUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class GoodsVideoPanel extends FrameLayout implements IMediaPanel {
    interface PlayClickListener {
        void onPlayClick();
    }

    private ValueAnimator fadeAnimator;
    private ValueAnimator.AnimatorUpdateListener fadeUpdateListener;
    private ImageView playImage;
    private WdImageView placeholderImage;
    private ImageView progressImage;
    private Animation rotateAnimation;
    private Uri placeholderUri;
    private GoodsVideoView videoView;
    private VDPlayerView playerView;
    public PlayClickListener playClickListener;
    /**
     * While the video view reports auto-start blocked, a manual pause, picture-in-picture or a
     * live view, every state shows the panel with the play button; otherwise each new state picks
     * one of the looks below.
     */
    private VDVideoView.OnStateListener stateListener = new VDVideoView.OnStateListener() {
        @Override
        public void beforeStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {

        }

        @Override
        public void onStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {
            Log.e("onStateChange", "oldState" + oldState + "-------------newState" + newState);
            if (videoView.autoStartBlocked || videoView.manualPaused
                    || videoView.isPicInPicShowing(getContext()) || videoView.isLiveVisible()) {
                showPanelWithPlayButton();
            } else {
                // Only a move into PLAYING from a state other than COMPLETE or PAUSE counts as the
                // video being prepared, so resuming from pause or restarting after completion does
                // not call onVideoPrepared again.
                if((oldState != VDVideoView.PlayStateParams.COMPLETE
                        && oldState != VDVideoView.PlayStateParams.PAUSE)
                        && newState == VDVideoView.PlayStateParams.PLAYING) {
                    videoView.onVideoPrepared();
                }

                if (newState == VDVideoView.PlayStateParams.COMPLETE) {
                    showPanelWithPlayButton();
                    // Turning off auto-play and auto-prepare before stop keeps the player from
                    // restarting by itself; autoStartBlocked then routes later changes to the
                    // first branch.
                    playerView.getDefaultLogicController().setAutoPlay(false);
                    playerView.getDefaultLogicController().setAutoPrepare(false);
                    playerView.stop();
                    videoView.autoStartBlocked = true;//播放完成后，终止自动播放
                    Log.e("state_complete", playerView.getCurrentPosition() + "");
                } else if (newState == VDVideoView.PlayStateParams.PLAYING) {
                    hidePanelWhilePlaying();
                } else if (newState == VDVideoView.PlayStateParams.PAUSE) {
                    showPausedState();
                } else if (newState == VDVideoView.PlayStateParams.PREPARING
                        || newState == VDVideoView.PlayStateParams.PREPARING_SEEK) {
                    showLoadingState();
                }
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
            showPlaybackError();
        }
    };

    public GoodsVideoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GoodsVideoPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The only constructor that supplies the video view whose flags stateListener reads.
     */
    public GoodsVideoPanel(Context context, GoodsVideoView videoView) {
        super(context);
        this.videoView = videoView;
        initViews();
    }

    /**
     * Loading look: panel visible, spinner running, play button hidden, placeholder shown.
     */
    private void showLoadingState() {
        setVisibility(View.VISIBLE);
        startProgressSpin();
        hidePlayButton();
        showPlaceholderImage();
    }

    /**
     * Playing look hides the whole panel along with its parts, so the video shows uncovered.
     */
    private void hidePanelWhilePlaying() {
        setVisibility(View.GONE);
        hidePlayButton();
        stopProgressSpin();
        hidePlaceholderImage();
    }

    /**
     * Inflates the layout into this panel, then gives the progress icon a white LoadingDrawable
     * built with a 1dp value converted to pixels.
     */
    protected void initViews() {
        inflate(getContext(), R.layout.wdb_goods_media_panel, this);
        playImage = findViewById(R.id.vd_play_img_play);
        placeholderImage = findViewById(R.id.place_holder);
        progressImage = findViewById(R.id.vd_play_img_progress);
        progressImage.setImageDrawable(new LoadingDrawable(Color.WHITE, AppUtil.DensityUtil.dip2px(getContext(), 1)));
        setBackgroundColor(Color.parseColor("#00000000"));
        setupListeners();
    }

    protected void setupListeners() {
        // An empty click listener makes the panel clickable, so taps on it are consumed here and
        // not passed to views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        playImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!VideoPlayUtil.checkNetwork(getContext())){
                    return;
                }

                // On mobile data a confirmation tip is shown; confirming replays the click, so the
                // checks run again before the listener is reached.
                if(!VideoPlayUtil.canPlayVideo(getContext())){
                    VideoPlayUtil.showVideo4GTip(getContext(), new VideoPlayUtil.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            GoodsVideoPanel.this.playImage.performClick();
                        }
                    });
                    return;
                }
                if(playClickListener != null) {
                    playClickListener.onPlayClick();
                }
            }
        });

        initAnimations();
    }

    private void initAnimations() {
        // One full turn around the icon's center every 2200 ms, repeated without end at a constant
        // speed because of the linear interpolator.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        fadeAnimator = new ValueAnimator();
        fadeAnimator.setDuration(300);
        fadeAnimator.addUpdateListener(fadeUpdateListener);
        fadeUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                setPlayButtonAlpha(value);
            }
        };
    }

    protected void setPlayButtonAlpha(float alpha) {
        playImage.setAlpha(alpha);
    }

    @Override
    public void error(String errorMessage, Throwable e) {
        showPlaybackError();
    }

    /**
     * Stores the URI for getPlaceholderImageUri; null clears the image instead of loading one.
     */
    @Override
    public void setPlaceholderImage(Uri uri) {
        placeholderUri = uri;
        if (uri == null) {
            placeholderImage.clear();
        } else {
            placeholderImage.load(uri.toString());
        }
    }

    @Override
    public void showPlaceholderImage() {
        placeholderImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePlaceholderImage() {
        placeholderImage.setVisibility(View.GONE);
    }

    /**
     * Null is ignored and keeps the current player. The listener is removed from the previous
     * player first, so only the latest player drives this panel.
     */
    @Override
    public void setPlayerView(VDPlayerView playerView) {
        if (playerView == null)
            return;
        if (this.playerView != null) {
            this.playerView.removeStateListener(stateListener);
        }
        this.playerView = playerView;
        playerView.addStateListener(stateListener);
    }

    @Override
    public VDPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public void setDefaultDuration(long defaultDuration) {
    }

    @Override
    public Uri getPlaceholderImageUri() {
        return placeholderUri;
    }

    @Override
    public View getControllerView() {
        return null;
    }

    /** 视频错误处理 */
    private void showPlaybackError() {
        // Hides the play button and spinner, then shows a toast whose message depends on whether
        // the device has a network.
        hidePlayButton();
        stopProgressSpin();
        if (AppUtil.hasNetWork(getContext())) {
            ToastManager.appDefaultToast(Globals.getApplication(), "视频错误");
        } else {
            ToastManager.appDefaultToast(Globals.getApplication(), "网络异常，请稍后重试");
        }
    }

    /**
     * Idle or finished look: play button over the placeholder image, spinner stopped.
     */
    private void showPanelWithPlayButton() {
        setVisibility(View.VISIBLE);
        showPlayButton();
        stopProgressSpin();
        showPlaceholderImage();
    }

    /**
     * Paused look keeps the play button but hides the placeholder, so the paused frame stays
     * visible beneath it.
     */
    private void showPausedState() {
        setVisibility(View.VISIBLE);
        showPlayButton();
        stopProgressSpin();
        hidePlaceholderImage();
    }

    /**
     * Alpha is reset to 1 because stopProgressSpin sets it to 0.
     */
    private void startProgressSpin() {
        progressImage.setVisibility(View.VISIBLE);
        progressImage.setAlpha(1.0f);

        // Keep an already running spin going
        if (progressImage.getAnimation() != null && !progressImage.getAnimation().hasEnded()) {
            return;
        }

        progressImage.startAnimation(rotateAnimation);
    }

    private void stopProgressSpin() {
        // INVISIBLE rather than GONE keeps the icon's layout space.
        progressImage.setVisibility(View.INVISIBLE);
        progressImage.setAlpha(0.0f);

        // Only clear the spinning icon's animation if it's already animating
        if (progressImage.getAnimation() != null && !progressImage.getAnimation().hasEnded()) {
            progressImage.clearAnimation();
        }
    }

    private void showPlayButton() {
        playImage.setVisibility(VISIBLE);
    }

    private void hidePlayButton() {
        playImage.setVisibility(GONE);
    }

    /**
     * Replaces any earlier listener; the play button calls it only after the network and
     * mobile-data checks pass.
     */
    public void setOnPlayBtnClickListener(PlayClickListener listener) {
        this.playClickListener = listener;
    }
}
