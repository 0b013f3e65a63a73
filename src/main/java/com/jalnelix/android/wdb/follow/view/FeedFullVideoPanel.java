/*
 * A full-screen video control overlay that inflates its layout, binds its child views and wires
 * their listeners when it is built. An attached VDPlayerView reports state changes through
 * playStateListener, and each report calls updateProgress, which redraws the play button, loading
 * spinner, complete or error notice, time labels and seek bar. While the video plays,
 * updateProgress reposts itself about once a second, and a delayed hideControlsTask fades the
 * bottom bar, play button, toolbar and volume bar through one shared ValueAnimator. Taps on the
 * panel bring the controls back. The flags controllerShown, seekBarTracking and seeking are shared
 * by the touch handlers, the seek bar listener and the show and hide methods. While the controls
 * are hidden, touches that fall outside the registered intercept views are consumed by the panel.
 */
package com.jalnelix.android.wdb.follow.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalnelix.android.lib.vdplayer.IMediaPanel;
import com.jalnelix.android.lib.vdplayer.activity.VideoActivity;
import com.jalnelix.android.lib.vdplayer.view.LoadingDrawable;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FollowImageVideoPreInfo;
import com.jalnelix.android.wdb.follow.util.FeedCardUtil;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 全屏视频播放预览解详情
 */
public class FeedFullVideoPanel extends FrameLayout implements IMediaPanel {
    private LinearLayout controllerBottomView;
    private ImageView playIv;
    private ImageView fullAcIv;
    private ImageView replayIv;
    private VDPlayerView playerView;
    private TextView positionTv;
    private TextView durationTv;
    private LinearLayout playLl;
    private SeekBar seekBar;
    /**
     * True while the controls are meant to be visible or fading in; onInterceptTouchEvent and
     * onTouchEvent branch on it.
     */
    private boolean controllerShown = true;
    /**
     * True while a finger is down on the seek bar; hideControls does nothing while it is set, so
     * the bar cannot fade out under the user's finger.
     */
    private boolean seekBarTracking = false;
    private final int layoutId = R.layout.wdb_follow_item_full_media_panel;
    /**
     * Set between start and stop of a seek bar drag; while it is set, updateProgress shows the
     * dragged time instead of the player position.
     */
    private boolean seeking = false;
    private int seekProgress = 0;
    /**
     * A negative value means no fallback; updateProgress uses this only when the player reports a
     * negative duration.
     */
    private long defaultDuration = -1;
    private Uri placeholderUri;
    private TextView notifyTv;
    private ImageView loadingView;
    private Animation loadingAnimation;
    /**
     * Starts true so that the hideLoadingAnimation call in initListeners passes its guard and
     * really clears the spinner and sets its alpha to 0.
     */
    private boolean loadingShown = true;
    private ValueAnimator controllerAlphaAnim;
    private Toolbar toolbar;
    private PreItemView itemLayout;
    private View volumeStateBtn;
    private View volumeBottomView;
    /**
     * Created lazily by addInterceptView; it stays null until the first view is registered.
     */
    private List<ViewGroup> interceptViews;

    @Override
    public void hidePlaceholderImage() {
    }

    @Override
    public void showPlaceholderImage() {
    }

    public FeedFullVideoPanel(Context context) {
        super(context);
        init();
    }

    public FeedFullVideoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeedFullVideoPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void error(String message, Throwable e) {
        showErrorState();
    }

    @Override
    public void setPlaceholderImage(Uri uri) {
        this.placeholderUri = uri;
    }

    @Override
    public void setDefaultDuration(long defaultDuration) {
        this.defaultDuration = defaultDuration;
    }

    @Override
    public VDPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public void setPlayerView(VDPlayerView playerView) {
        // The listener is moved from the old player to the new one, so a replaced player no longer
        // drives this panel; a null argument simply detaches.
        if (this.playerView != null) {
            this.playerView.removeStateListener(playStateListener);
        }
        this.playerView = playerView;
        if (this.playerView != null) {
            this.playerView.addStateListener(playStateListener);
            // Syncs the controls with the new player's current state at once instead of waiting
            // for its next state change.
            updateProgress();
        }
    }

    @Override
    public Uri getPlaceholderImageUri() {
        return placeholderUri;
    }

    @Override
    public View getControllerView() {
        // The panel itself serves as the controller view.
        return this;
    }

    private void inflateLayout() {
        inflate(getContext(), layoutId, this);
    }

    private void init() {
        // The layout is inflated first because bindViews looks the children up, and the views are
        // bound before initListeners, which uses those fields.
        inflateLayout();
        bindViews();
        initListeners();
    }

    void bindViews() {
        fullAcIv = findViewById(R.id.vd_play_img_full_screen);
        positionTv = findViewById(R.id.vd_play_txt_position);
        durationTv = findViewById(R.id.vd_play_txt_duration);
        controllerBottomView = findViewById(R.id.vd_play_ll_bottom);
        seekBar = findViewById(R.id.vd_play_seek_bar);
        replayIv = findViewById(R.id.vd_play_img_replay);
        playLl = findViewById(R.id.vd_play_ll_notify);
        notifyTv = findViewById(R.id.vd_play_txt_notify_message);
        loadingView = findViewById(R.id.vd_play_img_progress);
        toolbar = findViewById(R.id.vd_play_tbr);
        itemLayout = findViewById(R.id.item_layout);
        playIv = findViewById(R.id.vd_play_img_play);
        volumeStateBtn = findViewById(R.id.volume_state);
        volumeBottomView = findViewById(R.id.volume_layout);
    }

    void initListeners() {
        playIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guards run in order: no player, then offline, then the mobile data warning.
                // Each one can end the click before the play or pause toggle.
                if (playerView == null) {
                    return;
                }

                if (!FeedCardUtil.showNetErrorIfOffline(getContext())) {
                    return;
                }

                if (!FeedCardUtil.canAutoPlayVideo()) {
                    if(FeedCardUtil.showMobileDataWarning(getContext(), new FeedCardUtil.PlayConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // When the user confirms, the click is replayed, so it passes through
                            // every guard again.
                            playIv.performClick();
                        }
                    })) {
                        return;
                    }
                }

                // Toggles the player: a started, unpaused player is paused, and any other state,
                // including complete, calls start.
                if (playerView.isStarted() && !playerView.isPaused()) {
                    playerView.pause();
                } else {
                    playerView.start();
                }
            }
        });
        fullAcIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = VideoActivity.getStartIntent(getContext(), playerView.getVideoUri(), null);
                if (getContext() instanceof Activity) {
                    getContext().startActivity(intent);
                } else {
                    // startActivity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            }
        });
        int animTime = 2200;
        // A linear, endlessly repeating full turn about the view's centre, one turn every 2200 ms,
        // used as the buffering spinner.
        loadingAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation
                .RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(animTime);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingView.setPivotY(0.5f);
        loadingView.setPivotX(0.5f);
        loadingView.setImageDrawable(new LoadingDrawable(Color.WHITE, dpToPx(1)));
        hideLoadingAnimation();
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any event other than up or cancel marks the bar as being dragged and cancels a
                // pending auto-hide. Returning false lets the SeekBar still handle the touch
                // itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        seekBarTracking = false;
                        break;
                    default:
                        removeCallbacks(hideControlsTask);
                        seekBarTracking = true;
                }
                return false;
            }
        });

        // Stays disabled until onStateChange finds the player past preparation, so the bar cannot
        // seek an unprepared player.
        seekBar.setEnabled(false);

        replayIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNotifyLayout();
                // Replays from the start; the next state change runs updateProgress, which resyncs
                // the spinner and controls.
                playerView.seekTo(0);
            }
        });

        int animDuration = 300;
        // Its start and end values are set again on every show or hide, so one animator serves
        // both directions.
        controllerAlphaAnim = new ValueAnimator();
        controllerAlphaAnim.setDuration(animDuration);
        controllerAlphaAnim.addUpdateListener(alphaUpdateListener);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's back button finishes the host only when the context is an
                // Activity; otherwise it does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    /**
     * 更新播放器控制区域的不透明度
     *
     * @param alpha 不透明度
     */
    void updateControlsAlpha(float alpha) {
        controllerBottomView.setAlpha(alpha);
        playIv.setAlpha(alpha);
        toolbar.setAlpha(alpha);
        volumeBottomView.setAlpha(alpha);
        // Only an alpha of exactly 0 makes the views GONE. Any other value, including one in the
        // middle of a fade, keeps them VISIBLE.
        if (alpha == 0) {
            controllerBottomView.setVisibility(GONE);
            playIv.setVisibility(GONE);
            toolbar.setVisibility(GONE);
            volumeBottomView.setVisibility(GONE);
        } else {
            controllerBottomView.setVisibility(VISIBLE);
            playIv.setVisibility(VISIBLE);
            toolbar.setVisibility(VISIBLE);
            volumeBottomView.setVisibility(VISIBLE);
        }
    }

    private final ValueAnimator.AnimatorUpdateListener alphaUpdateListener = new ValueAnimator.AnimatorUpdateListener
            () {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            updateControlsAlpha(value);
        }
    };

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating; for example, 1 dp at
        // density 3 gives 3.5, which becomes 3.
        double px = dp * getContext().getResources().getDisplayMetrics().density + 0.5;
        return (int) px;
    }

    /**
     * 展示播放异常状态
     */
    private void showErrorState() {
        playIv.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        playLl.setVisibility(VISIBLE);
        // The message depends on the current network state: a generic video error when online, and
        // the network error string when offline.
        if (AppUtil.hasNetWork(getContext())) {
            notifyTv.setText("视频错误");
        } else {
            notifyTv.setText(R.string.wdb_follow_video_net_error);
        }
    }

    /**
     * 展示播放结束状态
     */
    private void showCompleteState() {
        playIv.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        playLl.setVisibility(VISIBLE);
        notifyTv.setText("");
    }

    /**
     * 隐藏播放结束和错误状态
     */
    private void hideNotifyLayout() {
        playIv.setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
        playLl.setVisibility(GONE);
    }

    private void showLoadingAnimation() {
        // The loadingShown guard makes repeated calls from updateProgress cheap and keeps a
        // running spinner from being restarted.
        if (loadingShown) {
            return;
        }
        loadingShown = true;
        loadingView.startAnimation(loadingAnimation);
        loadingView.setAlpha(1f);
    }

    private void hideLoadingAnimation() {
        if (!loadingShown) {
            return;
        }
        loadingShown = false;
        loadingView.clearAnimation();
        loadingView.setAlpha(0f);
    }


    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };
    private final Runnable updateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private final VDVideoView.OnStateListener playStateListener = new VDVideoView.OnStateListener() {
        @Override
        public void beforeStateChange(VDVideoView.PlayStateParams beforeParams, VDVideoView.PlayStateParams
                stateParams) {
        }

        @Override
        public void onStateChange(VDVideoView.PlayStateParams beforeParams, VDVideoView.PlayStateParams stateParams) {
            updateProgress();
            // The bar is enabled only once the player has been prepared, and disabled again
            // whenever that check fails.
            seekBar.setEnabled(playerView != null && playerView.isAfterPrepared());
            if (playerView != null && playerView.isPlaying()) {
                removeCallbacks(hideControlsTask);
                // Each state change during playback restarts the 2 s auto-hide timer.
                postDelayed(hideControlsTask, 2000);
            }
        }

        @Override
        public void onBufferingStart() {
            updateProgress();
        }

        @Override
        public void onBufferingEnd() {
            updateProgress();
        }

        @Override
        public void onError(int what, int extra) {
            showErrorState();
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Records the progress and refreshes, so the position label follows the thumb while it
            // is dragged.
            seekProgress = progress;
            updateProgress();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
            seekProgress = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            seekProgress = seekBar.getProgress();
            // Seeks only when the duration is known. Progress is treated as a percentage; for
            // example, 25 of a 200000 ms video seeks to 50000 ms.
            if (playerView != null && playerView.getDuration() > 0) {
                playerView.seekTo(seekProgress * playerView.getDuration() / 100L);
            }
        }
    };

    private void updateProgress() {
        if (playerView == null) {
            return;
        }

        // A complete player shows the end notice; a started one clears any notice. Other states
        // leave the notice as it is.
        if (playerView.isComplete()) {
            showCompleteState();
        } else if (playerView.isStarted()) {
            hideNotifyLayout();
        }
        if (playerView.isPreparing() || playerView.isBuffering()) {
            showLoadingAnimation();
        } else {
            hideLoadingAnimation();
        }

        // A paused, stopped or finished player also forces the controls visible, so they do not
        // stay hidden while nothing is playing.
        if (playerView.isStarted() && !playerView.isPaused() && !playerView.isComplete()) {
            playIv.setSelected(true);
        } else {
            playIv.setSelected(false);
            showControls();
        }

        long duration;
        long position;
        duration = playerView.getDuration();
        // Falls back to the duration given through setDefaultDuration only when the player reports
        // a negative value.
        if (duration < 0 && defaultDuration >= 0) {
            duration = defaultDuration;
        }
        if (playerView.isComplete()) {
            // At completion the position is pinned to the duration, so the bar reads full.
            position = duration;
        } else {
            position = playerView.getCurrentPosition();
        }
        durationTv.setText(formatTime(duration));

        if (!seeking) {
            positionTv.setText(formatTime(position));
            try {
                // Progress is a percentage; for example, position 30000 of 120000 gives 25.
                seekBar.setProgress((int) (100L * position / duration));
            } catch (ArithmeticException e) {
                // duration is 0 before the video is prepared
            }
        } else {
            // During a drag the label shows the dragged time; for example, 40 of 120000 ms is
            // 48000 ms, shown as 00:48.
            positionTv.setText(formatTime(seekProgress * duration / 100L));
        }

        if (playerView.isPlaying()) {
            removeCallbacks(updateProgressTask);
            // Aligns the next tick with the next whole second; for example, position 3450 waits
            // 550 ms.
            postDelayed(updateProgressTask, 1000 - position % 1000);
        } else if (!playerView.isStarted()) {
            showPlaceholderImage();
        }
    }

    public PreItemView getItemLayout() {
        return itemLayout;
    }

    public View getVolumeStateBtn() {
        return volumeStateBtn;
    }

    public View getVolumeLayout() {
        return volumeBottomView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the controls hidden, a touch outside every intercept view is taken from the
        // children, so the first tap only brings the controls back. Touches on intercept views
        // still reach them.
        if (!controllerShown && isTouchOutsideViews(ev)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP acts, as a toggle. Shown controls fade out if the video is playing.
        // Hidden controls come back and, during playback, fade out again 3 s later unless the seek
        // bar is being dragged.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (controllerShown) {
                if (playerView != null && playerView.isPlaying()) {
                    hideControls();
                }
            } else {
                showControls();
                if (playerView.isStarted() && !playerView.isPaused() && !playerView.isComplete()) {
                    if (!seekBarTracking) {
                        removeCallbacks(hideControlsTask);
                        postDelayed(hideControlsTask, 3000);
                    }
                }
            }
        }

        // Always returns true so that the panel keeps receiving the gesture and gets its
        // ACTION_UP.
        return true;
    }

    /**
     * The touch is inside if any enabled and visible view contains it.
     */
    private boolean isTouchOutsideViews(MotionEvent ev) {
        // With no intercept views registered, the panel intercepts nothing.
        if (FollowCommonUtil.isCollectionEmpty(interceptViews)) {
            return false;
        }

        float x = ev.getX();
        float y = ev.getY();

        boolean touchInside = false;
        for (ViewGroup viewGroup : interceptViews) {
            if (viewGroup.isEnabled()
                    && viewGroup.getVisibility() == View.VISIBLE) {
                // Bounds are inclusive on all four edges, and only enabled, visible views count.
                touchInside |= x >= viewGroup.getLeft() && x <= viewGroup.getRight()
                        && y >= viewGroup.getTop() && y <= viewGroup.getBottom();
            }
        }

        return !touchInside;
    }

    public void addInterceptView(ViewGroup view) {
        // The visibility check happens only at registration; views that later become hidden are
        // filtered in isTouchOutsideViews.
        if (view == null || view.getVisibility() != VISIBLE) {
            return;
        }

        if (interceptViews == null) {
            interceptViews = new ArrayList<>();
        }

        // Repeated calls add the same view again; since any matching view counts, duplicates
        // do not change the outcome.
        interceptViews.add(view);
    }

    private void hideControls() {
        // Hiding is skipped while the seek bar is held; the next tap or state change schedules it
        // again.
        if (seekBarTracking) {
            return;
        }
        controllerShown = false;
        // Both directions animate from the current alpha, so a fade that is interrupted reverses
        // smoothly instead of jumping.
        float startAlpha = controllerBottomView.getAlpha();

        controllerAlphaAnim.cancel();
        controllerAlphaAnim.setFloatValues(startAlpha, 0f);
        controllerAlphaAnim.start();
    }

    private void showControls() {
        controllerShown = true;
        // Cancels a pending auto-hide so that it cannot undo this show.
        removeCallbacks(hideControlsTask);
        float startAlpha = controllerBottomView.getAlpha();

        controllerAlphaAnim.cancel();
        controllerAlphaAnim.setFloatValues(startAlpha, 1f);
        controllerAlphaAnim.start();
    }

    private String formatTime(long timeMs) {
        if (timeMs < 0) {
            timeMs = 0;
        }
        // Minutes do not wrap into hours; for example, 3725000 ms gives "62:05", and 125000 ms
        // gives "02:05". Negative input is shown as "00:00".
        long minute = timeMs / DateUtils.MINUTE_IN_MILLIS;
        long second = timeMs / DateUtils.SECOND_IN_MILLIS % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    public void selectVolumeState() {
        volumeStateBtn.setSelected(true);
    }

    public void deselectVolumeState() {
        volumeStateBtn.setSelected(false);
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setItemInfo(FollowImageVideoPreInfo bean) {
        // Without a bean or an image the item card is hidden. Otherwise it is filled and
        // registered as an intercept view, so taps on it reach the card even while the controls
        // are hidden.
        if (FollowCommonUtil.isNull(bean) || FollowCommonUtil.isStringEmpty(bean.itemImg)) {
            itemLayout.setVisibility(GONE);
        } else {
            itemLayout.setVisibility(VISIBLE);
            itemLayout.setData(bean);

            addInterceptView(itemLayout);
        }
    }
}
