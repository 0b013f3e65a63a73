/*
 * Drives the overlay drawn over a list video player: a play/pause button, a rotating loading
 * spinner, a replay button, a notice line and a placeholder image. Once setPlayerView attaches it,
 * the player's state callbacks all funnel into updateState, which reads the player's flags and
 * picks what to show. While the video plays, updateState re-posts itself about once a second.
 * Tapping play may first raise a metered-network dialog, whose confirmation is saved under the
 * same "video_4g_toast" preference that CommonVideoView reads to decide auto-play.
 */
package com.jalnelix.android.wdb.business.common.video;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.utils.ScreenUtils;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.vdplayer.IMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.LoadingDrawable;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.wdb.business.common.util.NetWorkChangeUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.compat.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Description: 列表视频控制器
 */

public class CommonListVideoPanel extends FrameLayout implements IMediaPanel {

    private ImageView imgPlay;
    private ImageView imgProgress;
    private Animation loadingAnimation;
    private ImageView imgReplay;
    private LinearLayout llNotifyLayout;
    private TextView txtNotify;
    private VDPlayerView videoView;
    private WdImageView placeHolder;

    /**
     * Feeds values from 0.3-second runs into onDisplayAnimatorUpdate through
     * showAnimationListener, which fades the play button.
     */
    private ValueAnimator displayAnimator;
    private Uri placeholderImageUri;
    private boolean disableHidePanel = false;

    /**
     * Starts true so the hideProgress call in setupViews really runs, clearing the spinner
     * animation and setting its alpha to 0; if it started false, that call would return early.
     */
    private boolean isProgressShowing = true;

    private ValueAnimator.AnimatorUpdateListener showAnimationListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            onDisplayAnimatorUpdate(value);
        }
    };

    /**
     * Posted by updateState to itself, so the panel keeps refreshing while the video plays.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateState();
        }
    };

    public CommonListVideoPanel(Context context) {
        super(context);
        init();
    }

    public CommonListVideoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonListVideoPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 迷你播放
     */
    public void miniPlayMode() {
        // Shrinks the play button to a 15dp icon in the top-right corner, inset 9dp on every side.
        int pixel = (int) ScreenUtils.dpToPx(getContext(), 15);
        imgPlay.setImageResource(R.drawable.wdb_compat_icon_play);
        imgPlay.setPadding(0, 0, 0, 0);
        imgPlay.setAdjustViewBounds(true);
        LayoutParams lp = new LayoutParams(pixel, pixel, Gravity.TOP | Gravity.RIGHT);
        lp.width = pixel;
        lp.height = pixel;
        int margin = (int) ScreenUtils.dpToPx(getContext(), 9);
        lp.setMargins(margin, margin, margin, margin);

        imgPlay.setLayoutParams(lp);
    }

    protected void init() {
        inflate(getContext(), R.layout.wdb_compat_list_media_panel, this);

        imgPlay = findViewById(R.id.vd_play_img_play);
        imgReplay = findViewById(R.id.vd_play_img_replay);
        llNotifyLayout = findViewById(R.id.vd_play_ll_notify);
        txtNotify = findViewById(R.id.vd_play_txt_notify_message);
        placeHolder = findViewById(R.id.place_holder);
        imgProgress = findViewById(R.id.vd_play_img_progress);
        // Makes the panel background fully transparent, so the video shows through wherever no
        // control is drawn.
        setBackgroundColor(Color.parseColor("#00000000"));
        setupViews();
    }

    protected void setupViews() {
        imgPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView == null) {
                    return;
                }
                // The metered-network dialog is only checked while the button is not in its
                // selected state; if the dialog is shown, this tap plays nothing and the dialog's
                // confirm button starts playback instead.
                if (!imgPlay.isSelected()) {
                    if (show4GWifiDialog(getContext())) {
                        return;
                    }
                }
                // A CommonVideoView with no video URI, for example after its URL request failed,
                // fetches the URL again instead of toggling playback.
                if (videoView instanceof CommonVideoView && videoView.getVideoUri() == null) {
                    ((CommonVideoView) videoView).reTryToPlay();
                    return;
                }
                playVideo();
            }
        });
        // Spins the spinner a full turn around its own centre every 2.2 seconds at constant speed,
        // repeating until hideProgress clears it.
        loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        loadingAnimation.setDuration(2200);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        imgProgress.setPivotY(0.5F);
        imgProgress.setPivotX(0.5F);
        imgProgress.setImageDrawable(new LoadingDrawable(Color.WHITE, AppUtil.DensityUtil.dip2px(getContext(), 1)));
        hideProgress();

        imgReplay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the playing layout first, then restarts the player and seeks back to the
                // beginning.
                showContent();
                videoView.start();
                videoView.seekTo(0);
            }
        });
        displayAnimator = new ValueAnimator();
        displayAnimator.setDuration(300);
        displayAnimator.addUpdateListener(showAnimationListener);
    }

    public ImageView getImgPlay() {
        return imgPlay;
    }

    /**
     * Protected hook for the display animator; it sets the play button's alpha directly to each
     * animated value.
     */
    protected void onDisplayAnimatorUpdate(float value) {
        imgPlay.setAlpha(value);
    }

    @Override
    public void setDefaultDuration(long duration) {

    }

    @Override
    public void error(String message, Throwable error) {
        showError();
    }

    @Override
    public void setPlaceholderImage(Uri uri) {
        placeholderImageUri = uri;
        if (uri == null) {
            placeHolder.clear();
        } else {
            placeHolder.load(uri.toString());
        }
    }

    @Override
    public void showPlaceholderImage() {
        if (placeHolder.getVisibility() != VISIBLE) {
            placeHolder.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hidePlaceholderImage() {
    }

    /**
     * Hides the placeholder 200 ms after being asked, not at once, and skips posting when it is
     * already gone.
     */
    private void innerHidePlaceholderImage() {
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
    public VDPlayerView getPlayerView() {
        return videoView;
    }

    @Override
    public View getControllerView() {
        return this;
    }

    @Override
    public void setPlayerView(VDPlayerView view) {
        // Removes the listener from the old player before switching, so the old player no longer
        // drives this panel.
        if (videoView != null) {
            videoView.removeStateListener(stateListener);
        }
        videoView = view;
        if (videoView != null) {
            videoView.addStateListener(stateListener);
            // Syncs the controls with the new player's current state at once, without waiting for
            // its next state callback.
            updateState();
        }
    }

    @Override
    public Uri getPlaceholderImageUri() {
        return placeholderImageUri;
    }

    private VDVideoView.OnStateListener stateListener = new VDVideoView.OnStateListener() {
        @Override
        public void onError(int what, int extra) {
            showError();
        }

        @Override
        public void beforeStateChange(VDVideoView.PlayStateParams fromState, VDVideoView.PlayStateParams toState) {

        }

        @Override
        public void onStateChange(VDVideoView.PlayStateParams fromState, VDVideoView.PlayStateParams toState) {
            updateState();
        }

        @Override
        public void onBufferingStart() {
            updateState();
        }

        @Override
        public void onBufferingEnd() {
            updateState();
        }
    };

    /**
     * Hides the play button and spinner and shows a notice: the network-error text when there is
     * no connection, otherwise a generic video error.
     */
    private void showError() {
        imgPlay.setVisibility(GONE);
        imgProgress.setVisibility(GONE);
        llNotifyLayout.setVisibility(VISIBLE);
        if (!AppUtil.hasNetWork(getContext())) {
            txtNotify.setText(R.string.wdb_compat_video_net_error);
        } else {
            txtNotify.setText("视频错误");
        }
    }

    private void showComplete() {
        imgPlay.setVisibility(GONE);
        imgProgress.setVisibility(GONE);
        llNotifyLayout.setVisibility(VISIBLE);
        txtNotify.setText("");
    }

    /**
     * Sets the spinner VISIBLE, but whether it can be seen depends on the alpha set by
     * showProgress and hideProgress.
     */
    private void showContent() {
        imgPlay.setVisibility(GONE);
        imgProgress.setVisibility(VISIBLE);
        llNotifyLayout.setVisibility(GONE);
    }

    /**
     * isProgressShowing makes this and hideProgress idempotent, so repeated state updates do not
     * restart the spinner animation.
     */
    private void showProgress() {
        if (isProgressShowing) {
            return;
        }
        isProgressShowing = true;
        imgProgress.startAnimation(loadingAnimation);
        imgProgress.setAlpha(1f);
    }

    private void hideProgress() {
        if (!isProgressShowing) {
            return;
        }
        isProgressShowing = false;
        imgProgress.clearAnimation();
        imgProgress.setAlpha(0f);
    }

    /**
     * Chooses the overlay from the player's flags in a fixed order: completion or start decides
     * which layout shows, then preparing or buffering toggles the spinner, then playback state
     * hides or shows the play button. A completed video keeps the play button hidden, because
     * showPanel only runs when the video is not complete.
     */
    private void updateState() {
        if (videoView == null) {
            return;
        }
        if (videoView.isComplete()) {
            showComplete();
        } else if (videoView.isStarted()) {
            showContent();
        }
        if (videoView.isPreparing()
                || videoView.isBuffering()) {
            showProgress();
        } else {
            hideProgress();
        }
        if (videoView.isStarted()
                && (videoView.isPlaying() || videoView.isBuffering())) {
            hidePanel();
        }
        if ((videoView.isPaused()
                || videoView.isStopped()) && !videoView.isComplete()) {
            showPanel();
        }

        long curr = videoView.getCurrentPosition();
        if (videoView.isPlaying()) {
            innerHidePlaceholderImage();
            removeCallbacks(updateRunnable);
            // Removing any pending run first keeps only one tick queued. The delay lands the next
            // update on the next whole second of playback; at position 2350 ms it is 1000 - 350 =
            // 650 ms.
            postDelayed(updateRunnable, 1000 - curr % 1000);
        } else if (!videoView.isStarted() || videoView.isBuffering()) {
            showPlaceholderImage();
        }
    }

    private void hidePanel() {
        // While disableHidePanel is true, the play button stays visible even during playback.
        if (disableHidePanel) {
            return;
        }
        imgPlay.setVisibility(GONE);
    }

    public void showPanel() {
        imgPlay.setVisibility(VISIBLE);
        // For a stopped video that did not finish, any error or completion notice is hidden so it
        // does not cover the play button.
        if (videoView.isStopped() && !videoView.isComplete()) {
            if (llNotifyLayout.getVisibility() != GONE) {
                llNotifyLayout.setVisibility(GONE);
            }
        }
    }

    private void playVideo() {
        // With no URI and no network, a URL cannot be fetched, so the user gets a toast and
        // nothing starts.
        if (videoView.getVideoUri() == null
                && !AppUtil.hasNetWork(AppUtil.getAppContext())) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), R.string.wdb_compat_video_net_error);
            return;
        }
        // Toggles playback: a started video that is not paused gets paused; anything else (not
        // started, or paused) gets started.
        if (videoView.isStarted() && !videoView.isPaused()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }

    /**
     * 是否提示4/3G流量播放
     */
    private boolean show4GWifiDialog(final Context context) {
        // Returns true only when the dialog is actually shown. It is skipped if the user already
        // confirmed, if the network is not metered, or if the context is an Application, which
        // cannot host a dialog.
        if (FileUtil.loadBoolean(context, "video_4g_toast", false)) {
            return false;
        }
        if (!NetWorkChangeUtil.isFlow()) {
            return false;
        }
        if (context instanceof Application) {
            return false;
        }
        CommonDialog.newInstance()
                .setBodyText("当前为非wifi状态，继续播放将会消耗流量哦！").setLeftButtonText("暂停播放").setCommonButtonText("土豪任性")
                .setCommonListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming saves the flag (so the dialog is not shown again), turns on
                        // the player's auto-play and plays right away.
                        FileUtil.saveBoolean(context, "video_4g_toast", true);
                        videoView.getDefaultLogicController().setAutoPlay(true);
                        playVideo();
                    }
                }).showDialog(context);
        return true;
    }
}
