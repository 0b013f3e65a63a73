/*
 * Video-on-demand player view built on the Tencent TXVodPlayer, with a play/pause button, a seek
 * bar with time labels, a rotating loading spinner and a notification overlay. play calls
 * startPlay, which creates and configures the player through initPlayer on first use. The player
 * listener then drives the overlay, progress, layout sizing and stream-success tracking. The flags
 * started, playing, seeking and loadingVisible are shared between the UI callbacks, the player
 * events and the PlayerCallback lifecycle methods (onPause, onResume, onBackground, release,
 * onDestroy). Layout height depends on pushMode and on values held by LiveRoomState.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.jalnelix.android.lib.client.core.ApplicationCompat;
import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.vdplayer.view.LoadingDrawable;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.melrelor.R;

import java.util.HashMap;
import java.util.Map;

import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveTracker;
import melrelor.admin.PlayerCallback;
import melrelor.admin.WdUtils;

public class TxVDPlayerVodView extends FrameLayout implements PlayerCallback {
    private final static String TAG = TxVDPlayerVodView.class.getSimpleName();

    /**
     * Starts true. networkTimeoutTask reads it together with started to decide whether loading has
     * stalled.
     */
    private boolean loadingVisible = true;
    private String playUrl;
    private Context context;
    private long openTime = 0; // 开始播放的时间
    /**
     * Bound to the looper of the thread that builds the view. onDestroy clears everything queued
     * on it, including networkTimeoutTask.
     */
    private Handler handler = new Handler();
    private boolean visible = true;
    /**
     * True from the moment the user touches the seek bar until 500 ms after release. Player
     * progress events are ignored meanwhile, so they do not move the thumb under the user's
     * finger.
     */
    private boolean seeking = false;
    private boolean playing = false;
    /**
     * True only after startPlay has succeeded. Cleared by network-error events, release and
     * onDestroy, so play does not pause a player that is already stopped.
     */
    private boolean started = false;
    private boolean portrait = true;
    private long loadStartTime = 0;

    /**
     * Only the value 1 counts as horizontal mode (see isHorizontalMode). It picks the render mode
     * and whether adjustVideoHeight and resetVideoLayout change the layout at all.
     */
    private int pushMode = 0;
    private int videoHeight = 0;
    private int videoWidth = 0;
    /**
     * Cached player height in pixels. It stays 0 until adjustVideoHeight computes it in horizontal
     * mode.
     */
    private int fullHeight = 0;

    // 腾讯云视频播放模块
    private TXCloudVideoView videoView;
    private TXVodPlayer vodPlayer;
    private TXVodPlayConfig playConfig;

    private RelativeLayout playerLayout;
    private LinearLayout notifyLayout;
    private ImageView playPauseButton; // 播放/暂停按钮
    private ImageView replayImage;
    private TextView notifyText;
    private ImageView loadingImage; // 播放loading提示
    private Animation rotateAnimation;

    private TextView startTimeText;
    private TextView endTimeText;
    private SeekBar seekBar;
    /**
     * Runs 15 s after scheduleNetworkTimeout. If playback started but the spinner is still up, it
     * pauses and shows the network-error text.
     */
    private Runnable networkTimeoutTask = new Runnable() {
        @Override
        public synchronized void run() {
            if(started && loadingVisible) {
                pausePlayback();
                showMessage("网络异常");
            }
        }
    };

    public TxVDPlayerVodView(Context context) {
        super(context);
        this.context = context;
        this.init();
    }


    public TxVDPlayerVodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init();
    }

    public TxVDPlayerVodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.init();
    }

    private void init(){
        // Inflating with this as the root attaches the layout directly. bindViews must run
        // afterwards, because every later method uses the fields it fills.
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_live_tx_vod_player_layout, this);
        this.bindViews();
    }

    private void bindViews() {
        videoView = findViewById(R.id.video_view_tx_play);
        playerLayout = findViewById(R.id.live_vod_player_layout);
        replayImage = findViewById(R.id.live_play_img_replay);
        notifyLayout = findViewById(R.id.live_play_ll_notify);
        notifyText = findViewById(R.id.live_play_txt_notify_message);
        loadingImage = findViewById(R.id.live_play_img_progress);
        playPauseButton = findViewById(R.id.player_play_pause);
        startTimeText = findViewById(R.id.player_time_start);
        endTimeText = findViewById(R.id.player_time_end);
        seekBar = findViewById(R.id.player_seekbar);

        started = false;
        this.initControls();
    }

    private void initControls() {
        // One full turn around the view's centre every 2.2 s, repeated until hideLoading clears
        // the animation.
        rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        loadingImage.setPivotY(0.5f);
        loadingImage.setPivotX(0.5f);
        int radius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),1f);
        loadingImage.setImageDrawable(new LoadingDrawable(-1,radius));
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                // Toggles on the player's own isPlaying state rather than the playing flag, then
                // brings the flag and icon into line. With no player yet, a tap does nothing.
                if(vodPlayer != null) {
                    if(vodPlayer.isPlaying()) {
                        vodPlayer.pause();
                        playing = false;
                        playPauseButton.setBackgroundResource(R.drawable.wdb_live_play_playing);
                    } else {
                        vodPlayer.resume();
                        playing = true;
                        playPauseButton.setBackgroundResource(R.drawable.wdb_live_play_pause);
                    }
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds: 125000 ms gives 125 s, shown as "02:05". Minutes
                // are not capped at 59, so 3725000 ms shows "62:05".
                startTimeText.setText(String.format("%02d:%02d", progress/1000/60, progress/1000%60));//当前时间
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(vodPlayer != null) {
                    // Seek bar units are milliseconds and seek takes seconds, so progress 90500
                    // becomes 90.5.
                    vodPlayer.seek((float)seekBar.getProgress()/1000.0f);
                }
                LiveTracker.trackProgressBarClick();
                // A new Handler is used here instead of the field, so the 500 ms reset of seeking
                // is not removed by onDestroy's removeCallbacksAndMessages.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public synchronized void run() {
                        seeking = false;
                    }
                }, 500);
            }
        });
    }

    /**
     * A running stream is paused, not stopped, before the new URL starts. started records whether
     * startPlay accepted the new URL.
     */
    public void play(String playUrl, boolean portrait) {
        if(started){
            this.pausePlayback();
        }
        this.portrait = portrait;
        started = this.startPlay(playUrl);
    }

    // Starts playing the given video URL; returns whether the player accepted it
    private boolean startPlay(String url) {
        // An empty or null URL never creates the player and reports failure without touching
        // started.
        if (TextUtils.isEmpty(url)) {
            playing = false;
            playPauseButton.setBackgroundResource(R.drawable.wdb_live_play_playing);
            return false;
        }
        showLoading();
        playPauseButton.setBackgroundResource(R.drawable.wdb_live_play_pause);
        // The player is created lazily, with the orientation just stored by play.
        if (vodPlayer == null) {
            initPlayer(portrait);
        }
        // Any non-zero return counts as a refusal. playUrl is recorded either way.
        int result = vodPlayer.startPlay(url);
        this.playUrl = url;
        if (result != 0) {
            hideLoading();
            showMessage("播放失败");
            playPauseButton.setBackgroundResource(R.drawable.wdb_live_play_playing);
            // A zero loadStartTime tells the first-frame tracking branch to omit
            // live_loading_time.
            loadStartTime = 0;
            return false;
        } else {
            loadStartTime = System.currentTimeMillis();
            playing = true;
            return true;
        }
    }

    /**
     * Keeps the player and its URL so playback can be resumed. Because playing is cleared, a later
     * onResume will not resume it; only the play button will.
     */
    private void pausePlayback() {
        hideLoading();
        playPauseButton.setBackgroundResource(R.drawable.wdb_live_play_playing);
        if(vodPlayer != null) {
            vodPlayer.pause();
        }
        playing = false;
    }

    @Override
    public void onBackground() {
        this.pausePlayback();
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void stopPlayback() {
        if (vodPlayer != null) {
            // playUrl is cleared only when a player exists. stopPlay(true) also clears the last
            // frame.
            this.playUrl = "";
            vodPlayer.stopPlay(true); // true代表清除最后一帧画面
        }
    }

    @Override
    public void onResume() {
        try {
            // Resumes only if playing is still set. onPause leaves the flag alone, so pause and
            // resume round-trip, while onBackground clears it. Any throwable is logged and
            // swallowed.
            if(vodPlayer != null && this.playing) {
                vodPlayer.resume();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        this.visible = false;
        hideLoading();
        if (vodPlayer != null) {
            vodPlayer.pause();
        }
    }


    @Override
    public void release() {
        playing = false;
        started = false;
        if (vodPlayer != null) {
            vodPlayer.stopPlay(true);
            vodPlayer.setVodListener(null);
            vodPlayer = null;
        }

        this.pausePlayback();
    }

    @Override
    public void onDestroy() {
        if(handler != null) {
            // A null token removes every pending runnable and message on this handler, including
            // networkTimeoutTask.
            handler.removeCallbacksAndMessages(null);
        }
        playing = false;
        started = false;
        if(vodPlayer != null) {
            vodPlayer.stopPlay(true);
            vodPlayer.setVodListener(null);
            vodPlayer = null;
        }
        if(videoView != null) {
            videoView.onDestroy();
            videoView = null;
        }

        playConfig = null;
        this.playUrl = "";
    }

    public void initPlayer(boolean portrait) {
        this.portrait = portrait;
        // Reveals the player container. In landscape the layout gets a 55 dp right margin; in
        // portrait the margin is zero.
        findViewById(R.id.vod_player).setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
        if (!portrait) {
            params.rightMargin = (int) DestinyUtil.dpToPx(getContext(), 55f);
        } else {
            params.rightMargin = (int) DestinyUtil.dpToPx(getContext(), 0f);
        }
        // An existing player is reused, but the view, render settings, listener and config are
        // applied again on every call.
        if(vodPlayer == null) {
            vodPlayer = new TXVodPlayer(this.context);
        }
        // Horizontal mode keeps the video's aspect ratio (adjust-resolution); otherwise the video
        // fills the view.
        int mRenderMode = isHorizontalMode() ? TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION : TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN;
        vodPlayer.setPlayerView(videoView);
        vodPlayer.setLoop(true);
        vodPlayer.enableHardwareDecode(true);
        vodPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        vodPlayer.setRenderMode(mRenderMode);

        vodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
                Log.d(TAG, "onPlayEvent --- " + event);
                // Event 2005 is excluded from this log because it carries progress and, with the
                // 200 ms progress interval set below, arrives several times a second.
                if (event != 2005) {
                    String msg = "receive event: " + event + ", " + param.getString("EVT_MSG");
                    Log.d(TAG, msg);
                }

                // 播放loading相关事件
                if(event == 2013 || event == 2014) {
                    hideLoading();
                }

                // 首帧相关
                if (event == 2004) {
                    hideLoading();
                    Log.d(TAG, "PlayFirstRender,cost=" + (System.currentTimeMillis() - openTime));
                } else if (event == 2005) { // 播放状态相关
                    if(seeking == true) {
                        return;
                    }
                    // All three values are milliseconds, matching the seek bar units used in
                    // onStopTrackingTouch and onProgressChanged.
                    int progress = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS);
                    int duration = param.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS);
                    int playable = param.getInt(TXLiveConstants.EVT_PLAYABLE_DURATION_MS); // 已加载长度
                    Log.d(TAG, "PLAY_EVT_PLAY_PROGRESS,  progress = "+progress+"duration = "+duration);

                    if(seekBar != null) {
                        seekBar.setProgress(progress);
                        seekBar.setSecondaryProgress(playable);
                    }
                    if(startTimeText != null) {
                        startTimeText.setText(String.format("%02d:%02d", progress/1000/60, progress/1000%60));//当前时间
                    }
                    if(endTimeText != null) {
                        endTimeText.setText(String.format("%02d:%02d", duration/1000/60, duration/1000%60)); //总时间
                    }
                    if(seekBar != null) {
                        seekBar.setMax(duration);
                    }
                } else if (event == -2301
                        || event == 2006
                        || event == -2303) { // 网络相关
                    pausePlayback();
                    showMessage("网络异常");
                    playing = false;
                    started = false;
                } else if (event == 2007) {
                    showLoading();
                } else if(event == 2003) {
                    hideLoading();
                    try {
                        // EVT_PARAM1 and EVT_PARAM2 are parsed as width and height. A missing or
                        // non-numeric value is swallowed by the catch, and the tracking below
                        // still runs with the raw values.
                        videoWidth = Integer.parseInt(param.get("EVT_PARAM1").toString());
                        videoHeight = Integer.parseInt(param.get("EVT_PARAM2").toString());
                        if (videoWidth > 0 && videoHeight > 0) {
                            // The cast requires the view to have been created with an Activity
                            // context. Outside landscape, the height follows the video's aspect
                            // ratio; in landscape, the layout is reset to full height.
                            if (!WdUtils.isLiveLandscape((Activity) context)) {
                                adjustVideoHeight(videoWidth, videoHeight);
                            } else {
                                resetVideoLayout();
                            }
                        }
                    } catch (Throwable ignore) {

                    }

                    Map args = new HashMap<>();
                    args.put("live_width", param.get("EVT_PARAM1"));
                    args.put("live_height", param.get("EVT_PARAM2"));
                    args.put("live_stream_url", param.get("EVT_USERID"));
                    // Time from startPlay to this event, as a string: a start at 1000 ms and this
                    // event at 3500 ms give "2500".
                    if (loadStartTime != 0) {
                        args.put("live_loading_time", "" + (System.currentTimeMillis() - loadStartTime));
                    }
                    WDUT.trackEvent(new UTEventInfo
                            .Builder()
                            .setEventId(9999)
                            .setArgs(args)
                            .setArg1("liveVodStreamSuccess")
                            .build());
                } else if(event == 2009) {
                    // nothing to do for this event
                } else if(event == -2305) {
                    showNotification("播放异常，请尝试暂停后重新播放", true);
                } else if(event == 2103) {
                    showLoading();
                } else if(event == 2011) {
                    return;
                } else if(event == 2006) {
                    Log.d(TAG, "PLAY_EVT_PLAY_END");
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer player, Bundle bundle) {

            }
        });
        playConfig = new TXVodPlayConfig();
        // Progress events are requested every 200 ms; the header map is empty. Together with
        // setAutoPlay(true), startPlay begins playback without a separate resume.
        playConfig.setCacheFolderPath(null);
        HashMap<String, String> headers = new HashMap<>();
        playConfig.setProgressInterval(200);
        playConfig.setHeaders(headers);
        vodPlayer.setConfig(playConfig);
        vodPlayer.setAutoPlay(true);
    }

    public void showMessage(String message) {
        showNotification(message, true);
    }

    public void showNotification(String msg, boolean showImage) {
        hideLoading();
        notifyLayout.setVisibility(VISIBLE);
        // Without a network connection, the network-error text replaces the caller's message
        // whatever was passed.
        if (!AppUtil.hasNetWork(getContext())) {
            notifyText.setText("网络异常");
        } else {
            notifyText.setText(msg);
        }
        replayImage.setVisibility(showImage ? VISIBLE : GONE);
    }

    public void showLoading() {
        // The branch only ever sets the flag to true, so after this method loadingVisible is
        // always true, the spinner is visible and the notification overlay is hidden.
        if (!loadingVisible) {
            loadingVisible = true;
        }
        loadingImage.startAnimation(rotateAnimation);
        loadingImage.setAlpha(1.0f);
        notifyLayout.setVisibility(INVISIBLE);
        loadingImage.setVisibility(loadingVisible ? VISIBLE : INVISIBLE);
    }

    // 超过15s后发送信号执行runnable
    private void scheduleNetworkTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing the pending task first means repeated calls restart the 15 s window instead of
        // queuing several timeouts.
        handler.removeCallbacks(networkTimeoutTask);
        handler.postDelayed(networkTimeoutTask, 15 * 1000); // delay 15秒
    }

    private void hideLoading() {
        if (loadingVisible) {
            loadingVisible = false;
        }
        // This also hides the notification overlay, which is why showNotification calls it before
        // making the overlay visible.
        loadingImage.clearAnimation();
        loadingImage.setAlpha(0.0f);
        notifyLayout.setVisibility(INVISIBLE);
        loadingImage.setVisibility(loadingVisible?VISIBLE:INVISIBLE);
    }


    /**
     * 设置推流模式
     */
    public void applyPushMode(int pushMode) {
        // The mode must be stored first, because adjustVideoHeight and resetVideoLayout both check
        // isHorizontalMode.
        this.setCurPushMode(pushMode);

        boolean isLandScape = WdUtils.isLiveLandscape((Activity) context);
        if (!isLandScape) {
            adjustVideoHeight(videoWidth, videoHeight);
        } else {
            resetVideoLayout();
        }
    }

    // 根据横竖屏重置播放器的高度
    public void adjustVideoHeight(int videoWidth, int videoHeight) {
        // Outside horizontal mode it only hides the full-view and spacer views, leaving the video
        // height unchanged.
        if (!isHorizontalMode()) {
            findViewById(R.id.live_h_full_view).setVisibility(View.GONE);
            findViewById(R.id.video_view_space).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.live_h_no_full_view_layout).setVisibility(View.GONE);
        findViewById(R.id.video_view_space).setVisibility(View.VISIBLE);
        findViewById(R.id.live_h_full_view).setVisibility(View.VISIBLE);


        // getIdentityStatus supplies the default height, getLikeCount the lower bound and
        // getFansCount the upper bound.
        int maxHeight = LiveRoomState.getInstance().getIdentityStatus();
        int height = fullHeight;
        // recompute only when no height was stored yet or the stored one is still the default
        if (fullHeight == 0 || maxHeight == fullHeight) {
            maxHeight = LiveRoomState.getInstance().getIdentityStatus();
            final int minHeight = LiveRoomState.getInstance().getLikeCount();
            final int screenHeight = LiveRoomState.getInstance().getFansCount();
            height = maxHeight;
            if (videoWidth != 0 && videoHeight != 0) {
                final int page_width = AppUtil.getScreenWidth(ApplicationCompat.getApplicationContext());
                height = (videoHeight * page_width) / videoWidth;
            }

            if (height > screenHeight) {
                height = screenHeight;
            } else if (height < minHeight) {
                height = minHeight;
            }
            fullHeight = height;
            LiveRoomState.getInstance().setViewerCount(height);
        }
        View view = findViewById(R.id.video_view_layout);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    public void resetVideoLayout() {
        // A no-op outside horizontal mode. Otherwise it swaps the full-view layout for the
        // no-full-view layout and stretches the video to its parent.
        if (!isHorizontalMode()) {
            return;
        }
        findViewById(R.id.video_view_space).setVisibility(View.GONE);
        findViewById(R.id.live_h_full_view).setVisibility(View.GONE);
        findViewById(R.id.live_h_no_full_view_layout).setVisibility(View.VISIBLE);

        View view = findViewById(R.id.video_view_layout);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }

    private boolean isHorizontalMode() {
        try {
            return this.pushMode == 1;
        } catch (Throwable ignore) {
            return false;
        }
    }

    private void setCurPushMode(int pushMode) {
        this.pushMode = pushMode;
    }

    public void setPlayerLayoutVisibility(int visibility) {
        // The layout's visibility changes only after a player exists; before that the call is
        // ignored.
        if(this.vodPlayer != null) {
            this.playerLayout.setVisibility(visibility);
        }
    }
    static String getLogTag() {
        return TAG;
    }

}
