/*
 * A player overlay that shows a spinning progress ring while the attached player prepares or
 * buffers, and a message with a replay button on errors. It implements the media panel interface
 * with no-op placeholder methods and returns itself as the controller view. setPlayerView moves
 * one shared state listener from the old player to the new one. Each state or buffering change,
 * and a one-second repost while playing, calls refreshState, which reads the player's flags to
 * show the progress view and start or stop its animation. Detaching from the window drops the
 * player reference and the pending repost.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.vdplayer.IMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.LoadingDrawable;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.melrelor.R;

/**
 * 显示加载进度与错误提示的播放器面板
 */
public class LiveEmptyPanel extends FrameLayout implements IMediaPanel {

    private ImageView replayView;
    private ImageView progressView;
    private LinearLayout notifyLayout;
    private TextView notifyMessageView;
    VDPlayerView playerView;
    /**
     * True while the rotation runs. It starts true so that the call in initViews really clears the
     * view and sets it false. After that, startProgressAnimation acts only from false, and calling
     * either method twice in a row does nothing the second time.
     */
    private boolean progressStopped = true;
    private Animation rotateAnimation;
    /**
     * Posted by refreshState at most once at a time while the player plays, re-checking the state
     * every second.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            refreshState();
        }
    };

    private VDVideoView.OnStateListener stateListener = new VDVideoView.OnStateListener() {
        @Override
        public void beforeStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {
        }

        @Override
        public void onStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {
            refreshState();
        }

        @Override
        public void onBufferingStart() {
            refreshState();
        }

        @Override
        public void onBufferingEnd() {
            refreshState();
        }

        // The error codes are ignored. The empty message yields the default wait text, or the
        // network text when offline.
        @Override
        public void onError(int what, int extra) {
            showError("");
        }
    };

    public LiveEmptyPanel(Context context) {
        super(context);
        initViews();
    }

    public LiveEmptyPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveEmptyPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_live_interaction_panel_layout, this);
        replayView = findViewById(R.id.live_play_img_replay);
        notifyLayout = findViewById(R.id.live_play_ll_notify);
        notifyMessageView = findViewById(R.id.live_play_txt_notify_message);
        progressView = findViewById(R.id.live_play_img_progress);

        // One full turn about the view's center every 2200 ms, repeated forever at a constant
        // speed.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        progressView.setPivotY(0.5f);
        progressView.setPivotX(0.5f);
        // A white loading ring, with 1 dp converted to pixels as its size argument.
        progressView.setImageDrawable(new LoadingDrawable(Color.WHITE, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1f)));

        // Replay shows the progress view and calls start on the attached player, so a player must
        // have been set by setPlayerView.
        replayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                playerView.start();
            }
        });
        // Because progressStopped starts true, this call runs and leaves the ring transparent and
        // not animating.
        stopProgressAnimation();
    }

    @Override
    public void setPlaceholderImage(Uri uri) {

    }

    @Override
    public Uri getPlaceholderImageUri() {
        return null;
    }

    @Override
    public void showPlaceholderImage() {

    }

    @Override
    public void hidePlaceholderImage() {

    }

    @Override
    public void setDefaultDuration(long duration) {

    }

    public void showError(String message) {
        showMessage(message, true);
    }

    /**
     * Being offline overrides any message. Example: showError("") while online shows the default
     * wait text with the replay button; while offline it shows the network text.
     */
    public void showMessage(String message, boolean showReplay) {
        progressView.setVisibility(GONE);
        notifyLayout.setVisibility(VISIBLE);
        if (!AppUtil.hasNetWork(getContext())) {
            notifyMessageView.setText("网络异常");
        } else {
            notifyMessageView.setText(TextUtils.isEmpty(message) ? "主播暂时离开，请稍等" : message);
        }

        replayView.setVisibility(showReplay ? VISIBLE : GONE);
    }

    /**
     * Only toggles visibility. The ring stays transparent until startProgressAnimation sets its
     * alpha to 1.
     */
    public void showProgress() {
        progressView.setVisibility(VISIBLE);
        notifyLayout.setVisibility(GONE);
    }

    public void startProgressAnimation() {
        if (progressStopped) {
            return;
        }
        progressStopped = true;
        progressView.startAnimation(rotateAnimation);
        progressView.setAlpha(1f);
    }

    private void stopProgressAnimation() {
        if (!progressStopped) {
            return;
        }
        progressStopped = false;
        progressView.clearAnimation();
        progressView.setAlpha(0f);
    }

    /**
     * Returns early when no player is attached, which is also the case after detaching.
     */
    private void refreshState() {
        if (playerView == null) {
            return;
        }

        // A started player hides the message layout; otherwise the message is left as it is.
        if (playerView.isStarted()) {
            showProgress();
        }

        if (playerView.isPreparing() || playerView.isBuffering()) {
            startProgressAnimation();
        } else {
            stopProgressAnimation();
        }

        // removeCallbacks before postDelayed keeps one pending update. Polling ends on the first
        // run that finds the player not playing.
        if (playerView.isPlaying()) {
            removeCallbacks(updateRunnable);
            postDelayed(updateRunnable, 1000);
        }
    }

    @Override
    public void error(String message, Throwable e) {
        showError("");
    }

    @Override
    public View getControllerView() {
        return this;
    }

    @Override
    public VDPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public void setPlayerView(VDPlayerView playerView) {
        // Unregisters from the old player so its events no longer refresh this panel.
        if (this.playerView != null) {
            this.playerView.removeStateListener(this.stateListener);
        }

        this.playerView = playerView;

        if (playerView != null) {
            playerView.addStateListener(this.stateListener);
            // Refreshes at once so the panel matches the new player's current state.
            refreshState();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        playerView = null;
        removeCallbacks(updateRunnable);
    }

    /**
     * Does nothing when the player has no video uri; otherwise it stops and starts again. A player
     * must be attached.
     */
    public void replay() {
        if (playerView.getVideoUri() != null) {
            playerView.stop();
            playerView.start();
        }
    }
}
