/*
 * Plays a live stream through TXLivePlayer or a recorded replay through TXVodPlayer in one
 * FrameLayout, with a spinner, a notice panel with a replay button, and VOD play, seek and time
 * controls. For live rooms, setLiveInfo builds a QualitySelector from the room's per-level URLs
 * and starts playback. Player events and network samples then drive a switch state machine:
 * currentQuality is the confirmed level, and pendingQuality is a switch in flight. Switches either
 * go through TXLivePlayer.switchStream and wait for a success event or a timeout, or restart the
 * stream and wait for its first frame. Failed switches fall back through restoreQuality. Host
 * lifecycle calls pause, resume and release the players and gate events through activeFlag. Debug
 * builds add an on-screen level picker and a monitor log of up to 100 lines.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.client.core.ApplicationCompat;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.vdplayer.view.LoadingDrawable;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveInfoBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveReplay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import melrelor.admin.HostLifecycle;
import melrelor.admin.LiveRoomState;
import melrelor.admin.VersionUtils;
import melrelor.admin.WdzbLog;
import melrelor.admin.QualitySelector;
import melrelor.admin.QualityMaps;
import melrelor.admin.FlvUrlUtils;
import melrelor.admin.WdUtils;
import melrelor.admin.PlayerCallback;

/**
 * Implements PlayerCallback and HostLifecycle, so the host starts, stops, pauses, resumes and
 * tears down both players through these callbacks. Every delayed task (upgrade check, seamless
 * timeout, stall check) is posted on the single field handler, so onHostDestroyView can clear them
 * all with one call.
 */
public class TxVDPlayerView extends FrameLayout implements PlayerCallback, HostLifecycle {

    private static final String logTag = "TxVDPlayerView";

    /**
     * Prefix put before every logDebug message, so the quality-switching trace can be filtered out
     * of the WdzbLog output.
     */
    private static final String qualityLogPrefix = "LiveQuality ";

    //for layout
    private TXCloudVideoView videoView;
    private ImageView replayImage;
    private LinearLayout noticeLayout;
    private TextView noticeView;
    private ImageView endedBackground;
    private ImageView progressImage;
    private Animation rotateAnimation;//loading rotation animation

    private ImageView playPauseButton;
    private SeekBar progressSeekBar;
    private TextView timeStartView;
    private TextView timeEndView;

    //for live player
    private TXLivePlayer livePlayer;
    private TXLivePlayConfig liveConfig;
    private boolean livePlaying;

    //for vod player
    private TXVodPlayer vodPlayer;
    private TXVodPlayConfig vodConfig;
    private boolean vodPlaying;

    //for basic
    private static final int protocolFlv = 1;
    private static final int protocolHls = 3;
    private Context context;
    /**
     * True while the spinner is meant to be visible. showLoading sets it, and hideLoading clears
     * it. stallCheckTask reads it to decide whether buffering is still going on after its delay.
     */
    private boolean loadingVisible = true;//loading rotation animation visible
    private long playStartMillis = 0;
    private int playProtocol = protocolHls;
    /**
     * Set by PLAY_LOADING and cleared by every live event other than 2005. It stays true only if
     * the stream keeps loading with no other event arriving, which is the condition stallCheckTask
     * acts on.
     */
    private boolean loadingFlag = false;
    /**
     * Event that confirms a seamless FLV switch. It is one of the two events still handled while
     * the host is paused, so a switch started before pausing can still complete.
     */
    private static final int streamSwitchSuccessEvent = 2015;
    private static final int maxQualityLevel = 3;
    /**
     * After this many milliseconds with no switch-success event, seamlessTimeoutTask gives up on
     * switchStream and restarts the stream at the pending level.
     */
    private static final long seamlessSwitchTimeoutMs = 5000;
    /**
     * Playback must stay healthy this long after the latest first frame, problem or recovery
     * before an automatic upgrade is tried.
     */
    private static final long upgradeHealthyWindowMs = 90000L;
    /**
     * Cache-time bounds handed to TXLivePlayConfig by setCacheStrategy. Strategy 3, the one
     * initLivePlayer uses, lets the SDK adjust between these two values.
     */
    private static final float minCacheTime = 1f;
    private static final float maxCacheTime = 4f;
    /**
     * Created at field init, so it binds to the looper of the thread that constructs the view. All
     * tasks below run there.
     */
    private Handler handler = new Handler();
    /**
     * False from onHostPause until onHostResume. While false, live events other than first frame
     * and switch success are dropped, network samples are ignored, and no upgrade check or stall
     * action runs.
     */
    private boolean activeFlag = true;

    //liveInfo
    private LiveInfoBean liveInfo;
    private String playUrl = "";
    private QualitySelector qualityController;
    /**
     * Confirmed level, 1 to 3. It changes only in setLiveInfo and confirmSwitch, never when a
     * switch is merely started.
     */
    private int currentQuality;
    /**
     * Level of a switch in flight, or 0 when none. A nonzero value blocks new switches, manual
     * picks and upgrades. prepareUrl gives it precedence over currentQuality when picking the URL.
     */
    private int pendingQuality;
    /**
     * Latest result of QualitySelector.recordStats. It is used only to add the weak-network reason
     * to downgrade logs.
     */
    private boolean weakNetwork;
    /**
     * Latest result of QualitySelector.updateDowngrade. While true, canUpgrade refuses and every
     * sample refreshes recoveryTime.
     */
    private boolean severeDegradation;
    private boolean firstFrameReceived;
    /**
     * True only while waiting on switchStream. While set, a first frame does not confirm the
     * switch; only streamSwitchSuccessEvent or the timeout ends it.
     */
    private boolean seamlessSwitching;
    /**
     * Guard checked by seamlessTimeoutTask. Cancelling clears it, so a run that was already
     * dequeued does nothing.
     */
    private boolean seamlessTimerActive;
    /**
     * Set just before startPlay and cleared by resetPlaybackState. Live events and net stats are
     * ignored while false, so callbacks from a stopped stream cannot move the state machine.
     */
    private boolean streamActive;
    /**
     * Long.MIN_VALUE means never. These times meet in Math.max when the healthy window is
     * computed, so an unset one simply loses.
     */
    private long lastProblemTime = Long.MIN_VALUE;
    private long lastDowngradeTime = Long.MIN_VALUE;
    private long firstFrameTime = Long.MIN_VALUE;
    /**
     * Earliest time an upgrade may run. applyUpgradeBackoff only pushes it later, and only
     * setLiveInfo resets it and backoffCount.
     */
    private long upgradeBackoffUntil = Long.MIN_VALUE;
    private int backoffCount;
    private long recoveryTime = Long.MIN_VALUE;
    /**
     * Rate-limit state for logNetworkSample. The last key and its time suppress repeats, and
     * networkLabel is also shown in the monitor summary.
     */
    private long networkSampleTime;
    private String lastNetworkStatus = "";
    private String networkLabel = "";
    /**
     * Reason tag of the pending switch, such as manual or upgrade_trial. restartPending appends to
     * it, and confirmSwitch and restoreQuality clear it.
     */
    private String switchReason = "";

    /**
     * True while the user drags the VOD seek bar, and for 500 ms after release. Progress events
     * are ignored meanwhile, so the thumb does not jump back.
     */
    private boolean seekingFlag = false;

    /**
     * Whether a replay has been started. It makes the play and pause button resume or pause
     * instead of starting over.
     */
    private boolean vodStarted = false;

    /**
     * Picks which player the replay button and onHostSwitch restart. setLiveInfo sets it to true
     * and setReplayInfo sets it to false.
     */
    private boolean isLivePlay = true;
    private TextView qualityLabelView;
    /**
     * Created only by initDebugOverlay, so it stays null outside debug builds. A null list turns
     * appendMonitorLog, showMonitorLog and the switch counter into no-ops.
     */
    private List<String> monitorLogs;
    private int switchCount;

    /**
     * Fallback for a seamless switch that never reports success: it abandons switchStream and
     * restarts at the pending level. It first checks that the stream and host are still active and
     * the timer was not cancelled.
     */
    private final Runnable seamlessTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!streamActive || !activeFlag || !seamlessTimerActive) {
                return;
            }
            // Proceeds only when QualitySelector.shouldSwitch returns true for the current level,
            // the pending level and the seamless flag. seamlessSwitching is cleared before
            // restartPending, so the restart is confirmed by a first frame.
            if (QualitySelector.shouldSwitch(currentQuality, pendingQuality, seamlessSwitching)) {
                logDebug("switch seamless timeout=" + seamlessSwitchTimeoutMs
                        + "ms fallback=restart target=" + pendingQuality);
                appendMonitorLog("切档等待超时，正在重连" + qualityLabel(pendingQuality));
                seamlessSwitching = false;
                cancelSeamlessTimeout();
                restartPending("seamless_switch_timeout");
            }
        }
    };

    /**
     * Posted by scheduleUpgradeCheck after the healthy window. tryUpgrade checks canUpgrade again,
     * because state may have changed during the delay.
     */
    private final Runnable upgradeTask = new Runnable() {
        @Override
        public void run() {
            tryUpgrade();
        }
    };

    /**
     * Start times of live and replay loads, used to report load time when the first frame arrives.
     * 0 means unknown, and the report then omits live_loading_time.
     */
    private long loadStartMillis = 0;
    private long replayStartMillis = 0;
    private int pushMode = 0;
    private int videoHeight = 0;
    private int videoWidth = 0;
    /**
     * Cached player height for horizontal pushes. 0 means adjustVideoHeight has not computed it
     * yet.
     */
    private int fullScreenHeight = 0;

    /**
     * Static accessor so the anonymous listener classes can log under the same tag.
     */
    static String getLogTag() {
        return logTag;
    }

    /**
     * Each constructor stores the context and builds the view tree at once. The context is later
     * cast to Activity for the landscape checks.
     */
    public TxVDPlayerView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TxVDPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public TxVDPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /*
     * for view init
     * */
    private void initView() {
        //video layout
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_live_tx_player_layout, this);

        videoView = findViewById(R.id.video_view_tx_play);

        /*
         * for player
         * */
        //live
        replayImage = findViewById(R.id.live_play_img_replay);
        noticeLayout = findViewById(R.id.live_play_ll_notify);
        noticeView = findViewById(R.id.live_play_txt_notify_message);
        endedBackground = findViewById(R.id.live_play_ended_background);
        progressImage = findViewById(R.id.live_play_img_progress);

        //vod
        playPauseButton = findViewById(R.id.player_play_pause);
        timeStartView = findViewById(R.id.player_time_start);
        timeEndView = findViewById(R.id.player_time_end);
        progressSeekBar = findViewById(R.id.player_seekbar);
        // Runs after the layout is inflated, so the debug row added by addView sits above the
        // video and the notice views.
        initDebugOverlay();

        // The VOD controls start in the not-started state, so the first play click calls
        // startReplay.
        vodStarted = false;

        //for animation
        initLoadingView();

        //for vod play control view
        bindControls();
    }

    /**
     * Builds the debug-only row: a level label that opens the level picker, and a button that
     * opens the monitor log. It returns at once outside debug builds, which leaves
     * qualityLabelView and monitorLogs null.
     */
    private void initDebugOverlay() {
        if (!BPluginDebugUtil.isDebug()) {
            return;
        }
        LinearLayout debugLayout = new LinearLayout(getContext());
        debugLayout.setOrientation(LinearLayout.HORIZONTAL);
        qualityLabelView = new TextView(getContext());
        qualityLabelView.setTextColor(0xffffffff);
        qualityLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int horizontalPadding = AppUtil.DensityUtil.dip2px(
                AppUtil.getAppContext(), 6);
        int verticalPadding = AppUtil.DensityUtil.dip2px(
                AppUtil.getAppContext(), 3);
        qualityLabelView.setPadding(horizontalPadding, verticalPadding,
                horizontalPadding, verticalPadding);
        GradientDrawable labelBackground = new GradientDrawable();
        labelBackground.setColor(0x80000000);
        labelBackground.setCornerRadius(AppUtil.DensityUtil.dip2px(
                AppUtil.getAppContext(), 4));
        qualityLabelView.setBackground(labelBackground);
        TextView monitorButton = new TextView(getContext());
        monitorButton.setText("记录");
        monitorButton.setTextColor(0xffffffff);
        monitorButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        monitorButton.setPadding(horizontalPadding, verticalPadding,
                horizontalPadding, verticalPadding);
        // Makes a separate copy of the rounded background, so the two views do not share one
        // drawable's state.
        monitorButton.setBackground(labelBackground.getConstantState()
                .newDrawable());
        LinearLayout.LayoutParams monitorParams = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        monitorParams.leftMargin = AppUtil.DensityUtil.dip2px(
                AppUtil.getAppContext(), 4);
        debugLayout.addView(qualityLabelView);
        debugLayout.addView(monitorButton, monitorParams);
        monitorLogs = new ArrayList<>();
        LayoutParams params = new
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = AppUtil.DensityUtil.dip2px(
                AppUtil.getAppContext(), 8);
        // Puts the row 8 dp from the left and 128 dp from the top (8 + 120).
        params.topMargin = params.leftMargin + AppUtil.DensityUtil.dip2px(
                AppUtil.getAppContext(), 120);
        addView(debugLayout, params);
        qualityLabelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showQualityDialog();
            }
        });
        monitorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showMonitorLog();
            }
        });
        refreshQualityLabel();
    }

    /**
     * Shows the current level, the pending level, the confirmed switch count, first-frame state
     * and the last network label, followed by the buffered monitor lines, in a selectable,
     * scrollable dialog.
     */
    private void showMonitorLog() {
        if (monitorLogs == null) {
            return;
        }
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("当前档位：").append(qualityLabel(currentQuality));
        logBuilder.append("　待切档：")
                .append(pendingQuality == 0 ? "无" : qualityLabel(pendingQuality))
                .append("，已确认切换=").append(switchCount).append("次\n");
        logBuilder.append("首帧=")
                .append(firstFrameReceived ? "已收到" : "等待中").append("，最近网络=")
                .append(TextUtils.isEmpty(networkLabel) ? "暂无" : networkLabel);
        if (monitorLogs.isEmpty()) {
            logBuilder.append("\n暂无监控日志");
        } else {
            logBuilder.append("\n\n").append(TextUtils.join("\n", monitorLogs));
        }
        int padding = AppUtil.DensityUtil.dip2px(
                AppUtil.getAppContext(), 16);
        TextView content = new TextView(getContext());
        content.setPadding(padding, padding, padding, padding);
        content.setText(logBuilder.toString());
        content.setTextIsSelectable(true);
        final ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(content);
        new AlertDialog.Builder(getContext())
                .setTitle("直播监控日志")
                .setView(scrollView)
                .setPositiveButton("关闭", null)
                .show();
        // Posted so the scroll runs after the dialog has laid out its content, which makes the
        // newest lines visible.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Offers levels 1 to 3 with the current one checked. It refuses with a toast when the
     * controller has no per-level URLs.
     */
    private void showQualityDialog() {
        if (qualityController == null || !qualityController.hasLevels()) {
            ToastManager.appDefaultToast(getContext(), "未下发多清晰度播放地址");
            return;
        }
        final int[] levels = new int[]{1, 2, 3};
        CharSequence[] items = new CharSequence[levels.length];
        // Stays -1 when currentQuality is not 1, 2 or 3, so no item is pre-checked.
        int checkedItem = -1;
        for (int index = 0; index < levels.length; index++) {
            int level = levels[index];
            boolean current = level == currentQuality;
            items[index] = QualitySelector.describeLevel(level, current,
                    !TextUtils.isEmpty(qualityController.getLabel(level)));
            if (current) {
                checkedItem = index;
            }
        }
        new AlertDialog.Builder(getContext())
                .setTitle("切换清晰度")
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int targetLevel = levels[which];
                        if (targetLevel == currentQuality) {
                            dialog.dismiss();
                            return;
                        }
                        // The dialog is left open here, so the user can pick a level that has a
                        // URL.
                        if (qualityController == null
                                || TextUtils.isEmpty(qualityController.getLabel(targetLevel))) {
                            ToastManager.appDefaultToast(getContext(), "该清晰度未下发播放地址");
                            return;
                        }
                        // A switch is already in flight. The pick is dropped, because
                        // switchQualityWithReason would skip it too.
                        if (pendingQuality != 0) {
                            ToastManager.appDefaultToast(getContext(), "正在切换清晰度");
                            dialog.dismiss();
                            return;
                        }
                        dialog.dismiss();
                        logDebug("manual select from=" + currentQuality
                                + " to=" + targetLevel);
                        appendMonitorLog("手动切档：" + qualityLabel(currentQuality)
                                + " → " + qualityLabel(targetLevel));
                        switchQualityManually(targetLevel);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Sets up an endless linear rotation around the image centre, one turn every 2200 ms, and the
     * replay button.
     */
    private void initLoadingView() {
        //rotateAnimation init
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2200);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        progressImage.setPivotY(0.5f);
        progressImage.setPivotX(0.5f);
        progressImage.setImageDrawable(new LoadingDrawable(Color.WHITE, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1)));

        //replay button onclick listener
        replayImage.setOnClickListener(new OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                if (isLivePlay && livePlayer != null) {
                    stopLivePlayback();
                    startLivePlayback();
                } else if (vodPlayer != null) {
                    pauseVodPlayback();
                    startReplay();
                }
            }
        });
    }

    /**
     * Wires the VOD play and pause button and the seek bar. The seek bar works in milliseconds,
     * matching the progress events.
     */
    private void bindControls() {
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                togglePlayback();
            }
        });

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds; for example 125000 gives 125 seconds and shows
                // 02:05.
                timeStartView.setText(String.format("%02d:%02d", progress / 1000 / 60, progress / 1000 % 60));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekingFlag = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (vodPlayer != null) {
                    // TXVodPlayer.seek takes seconds, so the millisecond progress is divided by
                    // 1000.
                    vodPlayer.seek((float) seekBar.getProgress() / 1000);
                }

                //点击seekBar快速响应 延时等待进度更新
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public synchronized void run() {
                        seekingFlag = false;
                    }
                }, 500);
            }
        });
    }

    /**
     * Once a replay has started, it toggles pause and resume and swaps the button icon. Before
     * that, it starts the replay and records whether the start succeeded.
     */
    private void togglePlayback() {
        if (vodStarted) {
            if (!vodPlayer.isPlaying()) {
                showLoading();
                vodPlayer.resume();
                vodPlaying = true;
                playPauseButton.setBackgroundResource(R.drawable.wdb_live_play_pause);
            } else {
                vodPlayer.pause();
                vodPlaying = false;
                playPauseButton.setBackgroundResource(R.drawable.wdb_live_play_playing);
            }
        } else {
            showLoading();
            vodStarted = startReplay();
        }
    }

    /**
     * Returns true only when a URL was found and TXVodPlayer.startPlay returned 0. Each failure
     * path restores the play icon and returns false, and so does a missing replayInfo.
     */
    private boolean startReplay() {
        if (replayInfo == null) {
            vodPlaying = false;
            playPauseButton.setBackgroundResource(R.drawable.wdb_live_play_playing);
            return false;
        }

        showLoading();

        String url = "";
        if (!TextUtils.isEmpty(replayInfo.getReplayUrl())) {
            url = replayInfo.getReplayUrl();
        }
        // The cut URL is checked second, so it wins over the replay URL when both are set.
        if (!TextUtils.isEmpty(replayInfo.getCutUrl())) {
            url = replayInfo.getCutUrl();
        }
        if (TextUtils.isEmpty(url)) {
            hideLoading();
            ToastManager.appDefaultToast(context.getApplicationContext(), "无播放地址");
            return false;
        }

        playPauseButton.setBackgroundResource(R.drawable.wdb_live_play_pause);

        //for init vod player
        if (vodPlayer == null) {
            initVodPlayer();
        }
        // A result of 0 is success. replayStartMillis is set only then, so the first-frame report
        // measures from a real start.
        int result = vodPlayer.startPlay(url);
        if (result != 0) {
            hideLoading();
            showNoticeMessage("播放失败");
            playPauseButton.setBackgroundResource(R.drawable.wdb_live_play_playing);
            replayStartMillis = 0;
            return false;
        } else {
            videoView.setVisibility(View.VISIBLE);
            replayStartMillis = System.currentTimeMillis();
        }
        vodPlaying = true;
        return true;
    }

    public void pauseVodPlayback() {
        hideLoading();
        playPauseButton.setBackgroundResource(R.drawable.wdb_live_play_playing);
        if (vodPlayer != null) {
            vodPlayer.pause();
        }
        vodPlaying = false;
    }

    @Override
    public void onDebugPing() {
        Log.e("wwg", "1234567");
    }

    /**
     * Only the replay is paused here; live playback is left to onHostPause.
     */
    @Override
    public void onHostBackground() {
        if (!isLivePlay) {
            if (vodPlayer != null) {
                vodPlayer.pause();
            }
        }
    }

    //host for on resume
    @Override
    public void onHostResume() {
        activeFlag = true;
        try {
            if (streamActive && livePlayer != null
                    && !((LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue()).getLiveInfo().isLiveEnd()) {
                showLoading();
                livePlayer.resume();
                livePlaying = true;
                if (firstFrameReceived) {
                    // Restarts the healthy window from now, so time spent in the background does
                    // not count toward an upgrade.
                    firstFrameTime = System.currentTimeMillis();
                    scheduleUpgradeCheck();
                }
                // onHostPause cancelled the seamless timeout, so it is armed again with a full
                // delay.
                if (seamlessSwitching) {
                    startSeamlessTimeout();
                }
            }

            if (vodPlayer != null && vodPlaying) {
                vodPlayer.resume();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //host for on pause
    @Override
    public void onHostPause() {
        activeFlag = false;
        cancelUpgradeCheck();
        cancelSeamlessTimeout();
        hideLoading();
        if (livePlayer != null) {
            livePlayer.pause();
            livePlaying = false;
        }
        if (vodPlayer != null) {
            vodPlayer.pause();
        }
    }

    /**
     * Restarts whichever player is current, using the same stop-then-start order as the replay
     * button.
     */
    @Override
    public void onHostSwitch() {
        if (isLivePlay) {
            stopLivePlayback();
            startLivePlayback();
        } else {
            pauseVodPlayback();
            startReplay();
        }
    }

    //for on destroy
    @Override
    public void onHostDestroy() {
        resetPlaybackState();
        cancelSeamlessTimeout();
        if (livePlayer != null) {
            livePlayer.stopPlay(true);
            livePlayer.setPlayListener(null);
            livePlayer = null;
            livePlaying = false;
        }
        vodPlaying = false;
        vodStarted = false;
        if (vodPlayer != null) {
            vodPlayer.stopPlay(true);
            vodPlayer.setVodListener(null);
            vodPlayer = null;
        }

        if (isLivePlay) {
            stopLivePlayback();
        } else {
            pauseVodPlayback();
        }
    }

    @Override
    public void onHostDestroyView() {
        resetPlaybackState();
        cancelSeamlessTimeout();
        if (livePlayer != null) {
            livePlayer.stopPlay(true);
            livePlayer.setPlayListener(null);
            livePlaying = false;
            livePlayer = null;
        }
        if (videoView != null) {
            videoView.onDestroy();
            videoView = null;
        }
        liveConfig = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        vodPlaying = false;
        vodStarted = false;
        if (vodPlayer != null) {
            vodPlayer.stopPlay(true);
            vodPlayer.setVodListener(null);
            vodPlayer = null;
        }
        if (videoView != null) {
            videoView.onDestroy();
            videoView = null;
        }
        if (vodConfig != null) {
            vodConfig = null;
        }
    }

    @Override
    public void stopLivePlayback() {
        resetPlaybackState();
        cancelSeamlessTimeout();
        hideLoading();
        if (livePlayer != null) {
            livePlayer.stopPlay(true);
            livePlaying = false;
        }
    }

    /*
     * start the live player with the selected url
     * */
    @Override
    public boolean startLivePlayback() {
        resetPlaybackState();
        if (livePlayer == null) {
            return false;
        }
        if (!prepareUrl()) {
            logDebug("start blocked reason=invalid_play_url");
            return false;
        }

        Log.i(logTag, "play url=" + sanitizeUrlPath(playUrl) + " " + playProtocol);
        logDebug("start request protocol=" + protocolName(playProtocol)
                + " quality=" + currentQuality + " pending=" + pendingQuality
                + " stream=" + describeUrl(playUrl));

        // Set before startPlay, so events fired during the start already pass the streamActive
        // gate in the listener.
        streamActive = true;
        int result;
        try {
            result = livePlayer.startPlay(playUrl, playProtocol);
        } catch (Throwable throwable) {
            resetPlaybackState();
            logDebug("start exception="
                    + throwable.getClass().getSimpleName()
                    + " description=" + maskSecrets(throwable.getMessage()));
            showNoticeMessage("");
            return false;
        }
        Log.i(logTag, "startLivePlay result---" + result);
        logDebug("start result=" + result + " protocol=" + protocolName(playProtocol)
                + " stream=" + describeUrl(playUrl));
        if (result != 0) {
            resetPlaybackState();
            loadStartMillis = 0;
            showNoticeMessage("");
            return false;
        } else {
            loadStartMillis = System.currentTimeMillis();
        }
        // The spinner shows until first frame or PLAY_BEGIN, and the video view is made visible
        // only on a successful start.
        playStartMillis = System.currentTimeMillis();
        showLoading();
        videoView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * A non-null room replaces the whole quality state: a new controller, currentQuality taken
     * from it, no pending switch, cleared timers, backoff and monitor log, and then a live start.
     * A null room only cancels the upgrade check.
     */
    public void setLiveInfo(LiveInfoBean liveInfo) {
        cancelUpgradeCheck();
        this.liveInfo = liveInfo;
        if (this.liveInfo != null) {
            // Only decides which source the init log reports. QualityMaps.selectMap makes the real
            // choice of URL map.
            boolean flvMode = QualityMaps.hasUsableLevels(
                    liveInfo.getSugUsePlayUrlType(),
                    this.liveInfo.getQualityFlvPlayurls());
            qualityController = new QualitySelector(
                    this.liveInfo.getLiveQualityLevel(),
                    QualityMaps.selectMap(
                            this.liveInfo.getSugUsePlayUrlType(),
                            this.liveInfo.getQualityPlayUrls(),
                            this.liveInfo.getQualityFlvPlayurls()));
            currentQuality = qualityController.getCurrentLevel();
            pendingQuality = 0;
            switchReason = "";
            firstFrameReceived = false;
            seamlessSwitching = false;
            lastProblemTime = Long.MIN_VALUE;
            lastDowngradeTime = Long.MIN_VALUE;
            firstFrameTime = Long.MIN_VALUE;
            upgradeBackoffUntil = Long.MIN_VALUE;
            backoffCount = 0;
            recoveryTime = Long.MIN_VALUE;
            severeDegradation = false;
            weakNetwork = false;
            cancelSeamlessTimeout();
            networkSampleTime = 0;
            lastNetworkStatus = "";
            networkLabel = "";
            if (monitorLogs != null) {
                monitorLogs.clear();
            }
            switchCount = 0;
            refreshQualityLabel();
            appendMonitorLog("进入直播间，初始档位：" + qualityLabel(currentQuality));
            logDebug("init seller=" + this.liveInfo.getLiveQualityLevel()
                    + " selected=" + currentQuality
                    + " source=" + (flvMode ? "qualityFlvPlayurls" : "qualityPlayUrls")
                    + " qualityUrls=" + qualityController.hasLevels()
                    + " urlSet=" + describeUrlSet()
                    + " url=" + sanitizeUrlPath(qualityController.getLabel(currentQuality)));
            startLivePlayback();
            // Set after the start attempt, so live mode applies even when startLivePlayback
            // returned false.
            isLivePlay = true;
        }
    }

    private LiveReplay replayInfo;

    /**
     * Clears live stream state and, for a non-null replay, starts it through togglePlayback, which
     * calls startReplay the first time.
     */
    public void setReplayInfo(LiveReplay data) {
        resetPlaybackState();
        cancelSeamlessTimeout();
        replayInfo = data;
        if (replayInfo != null) {
            togglePlayback();
            isLivePlay = false;
        }
    }

    /*
     * for init vod player view
     * */
    public void initVodPlayer() {
        findViewById(R.id.vod_player).setVisibility(View.VISIBLE);

        if (vodPlayer == null) {
            vodPlayer = new TXVodPlayer(context);
        }

        int renderMode = isHorizontalLive() ? 1 : 0;
        vodPlayer.setPlayerView(videoView);
        vodPlayer.setLoop(true);
        vodPlayer.enableHardwareDecode(true);
        vodPlayer.setRenderRotation(0);
        vodPlayer.setRenderMode(renderMode);

        //pull vod event & net status
        vodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
                // Progress event 2005 arrives every 200 ms, so it is kept out of the log.
                if (event != 2005) {
                    String msg = "receive event: " + event + ", " + bundle.getString("EVT_MSG");
                    Log.d(getLogTag(), msg);
                }
                if (event == 2013 || event == 2014) {
                    hideLoading();
                }
                if (event == 2004) {
                    hideLoading();
                    long elapsedMills = System.currentTimeMillis() - replayStartMillis;
                    Log.d("AutoMonitor", "PlayFirstRender," + "cost=" + elapsedMills);
                } else if (event == 2005) {
                    if (seekingFlag) {
                        return;
                    }
                    //事件解析
                    int progress = bundle.getInt("EVT_PLAY_PROGRESS_MS");
                    int duration = bundle.getInt("EVT_PLAY_DURATION_MS");
                    int playable = bundle.getInt("EVT_PLAYABLE_DURATION_MS");
                    if (progressSeekBar != null) {
                        progressSeekBar.setProgress(progress);
                        progressSeekBar.setSecondaryProgress(playable);
                    }
                    if (timeStartView != null) {
                        timeStartView.setText(String.format("%02d:%02d", progress / 1000 / 60, progress / 1000 % 60));
                    }
                    if (timeEndView != null) {
                        timeEndView.setText(String.format("%02d:%02d", duration / 1000 / 60, duration / 1000 % 60));
                    }
                    if (progressSeekBar != null) {
                        progressSeekBar.setMax(duration);
                    }
                } else if (event == -2301
                        || event == 2006
                        || event == -2303) {
                    pauseVodPlayback();
                    showNoticeMessage("网络异常");
                    vodPlaying = false;
                    vodStarted = false;
                } else if (event == 2007) {
                    showLoading();
                } else if (event == 2003) {
                    hideLoading();
                    try {
                        videoWidth = Integer.parseInt(bundle.get("EVT_PARAM1").toString());
                        videoHeight = Integer.parseInt(bundle.get("EVT_PARAM2").toString());

                        if (videoWidth > 0 && videoHeight > 0) {
                            if (!WdUtils.isLiveLandscape((Activity) context)) {
                                adjustVideoHeight(videoWidth, videoHeight);
                            } else {
                                showNoFullLayout();
                            }
                        }
                    } catch (Throwable throwable) {
                    }

                    Map<String, Object> args = new HashMap<>();
                    args.put("live_width", bundle.get("EVT_PARAM1"));
                    args.put("live_height", bundle.get("EVT_PARAM2"));
                    args.put("live_stream_url", sanitizeUrlPath(bundle.getString("EVT_USERID")));
                    // Load time is reported only when startReplay recorded a start time.
                    if (replayStartMillis != 0) {
                        long loadTime = System.currentTimeMillis() - replayStartMillis;
                        args.put("live_loading_time", "" + loadTime);
                    }
                    if (replayInfo != null) {
                        args.put("live_replyUrl", "" + replayInfo.getReplayUrl());
                        args.put("live_cutUrl", "" + replayInfo.getCutUrl());
                    }

                    WDUT.trackEvent(new UTEventInfo.Builder()
                            .setEventId(9999)
                            .setArgs(args)
                            .setArg1("liveVodStreamSuccess")
                            .build());
                } else if (event == -2305) {
                    showNotice("播放异常，请尝试暂停后重新播放", true);
                } else if (event == 2103) {
                    showLoading();
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
            }
        });

        // Cache folder null, empty headers, and progress events every 200 ms, which the seek bar
        // updates rely on.
        vodConfig = new TXVodPlayConfig();
        vodConfig.setCacheFolderPath(null);
        HashMap<String, String> headers = new HashMap<>();
        vodConfig.setProgressInterval(200);
        vodConfig.setHeaders(headers);
        vodPlayer.setConfig(vodConfig);
        vodPlayer.setAutoPlay(true);
    }

    /*
     * for initLiveView
     * */
    public void initLivePlayer() {
        findViewById(R.id.vod_player).setVisibility(View.GONE);

        int renderMode = isHorizontalLive() ? 1 : 0;
        livePlaying = false;
        if (livePlayer == null) {
            livePlayer = new TXLivePlayer(context);
        }

        //livePull
        videoView.showLog(false);
        livePlayer.setRenderRotation(0);
        livePlayer.setRenderMode(renderMode);

        // Must run before liveConfig is used below, because setCacheStrategy is what creates
        // liveConfig.
        setCacheStrategy(3);

        livePlayer.setPlayerView(videoView);
        livePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle bundle) {
                // Events from a stopped stream are dropped. While the host is paused, only first
                // frame and switch success get through, so a switch can still be confirmed.
                if (!streamActive) {
                    return;
                }
                if (!activeFlag && event != 2003
                        && event != streamSwitchSuccessEvent) {
                    return;
                }
                // Message text is masked before logging or tracking, so query values in stream
                // URLs do not reach the logs.
                String eventMessage = bundle == null ? "" : maskSecrets(bundle.getString("EVT_MSG"));
                if (event != 2005) {
                    String msg = "receive event-: " + event + ", " + eventMessage;
                    Log.d(getLogTag(), msg);
                    logDebug("event code=" + event
                            + " name=" + eventName(event)
                            + " description=" + eventMessage
                            + " playing=" + (livePlayer != null && livePlayer.isPlaying())
                            + " loading=" + loadingFlag
                            + " current=" + formatQuality(currentQuality)
                            + " pending=" + pendingQuality
                            + " stream=" + describeUrl(playUrl));
                }
                // Tracking: PLAY_BEGIN reports success, any negative code reports an error, and
                // codes from 2100 up report a warning. The order of the chain means PLAY_BEGIN is
                // never counted as a warning.
                if (event == 2004) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("platform", 1);
                    params.put("result", 0);
                    WDUT.trackEvent(new UTEventInfo.Builder()
                            .setEventId(9999)
                            .setArgs(params)
                            .setArg1("pullFlowStatusResult")
                            .build());
                } else if (event < 0) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("platform", 1);
                    params.put("code", event);
                    params.put("description", eventMessage);
                    WDUT.trackEvent(new UTEventInfo.Builder()
                            .setEventId(9999)
                            .setArgs(params)
                            .setArg1("pullFlowStatusError")
                            .build());
                } else if (event >= 2100) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("platform", 1);
                    params.put("code", event);
                    params.put("description", eventMessage);
                    WDUT.trackEvent(new UTEventInfo.Builder()
                            .setEventId(9999)
                            .setArgs(params)
                            .setArg1("pullFlowStatusWarning")
                            .build());
                }

                //process event
                if (event != 2005) {
                    loadingFlag = false;
                }
                // PLAY_LOADING, VIDEO_PLAY_LAG and RECONNECT count as playback problems that may
                // trigger a downgrade. Each is still handled by the chain below.
                if (event == 2007
                        || event == 2105
                        || event == 2103) {
                    onPlaybackProblem(event);
                }
                // Confirms a seamless switch. A restart-based switch is confirmed by the first
                // frame instead.
                if (event == streamSwitchSuccessEvent && seamlessSwitching) {
                    confirmSwitch("stream_switch_success");
                }

                if (event == 2001) {
                    showLoading();
                } else if (event == 2002) {
                    showLoading();
                } else if (event == 2003) {
                    // First frame: confirms a restart-based switch, starts the healthy window if
                    // it has not started, schedules the upgrade check, and sizes the layout.
                    firstFrameReceived = true;
                    logDebug("first frame received quality=" + currentQuality
                            + " stream=" + describeUrl(playUrl));
                    if (!seamlessSwitching) {
                        confirmSwitch("first_frame");
                    }
                    if (firstFrameTime == Long.MIN_VALUE) {
                        firstFrameTime = System.currentTimeMillis();
                    }
                    scheduleUpgradeCheck();
                    hideLoading();
                    try {
                        videoWidth = Integer.parseInt(bundle.get("EVT_PARAM1").toString());
                        videoHeight = Integer.parseInt(bundle.get("EVT_PARAM2").toString());
                        // The context is cast to Activity. If it is not one, the cast throws and
                        // the catch leaves the layout unchanged.
                        if (!WdUtils.isLiveLandscape((Activity) context)) {
                            adjustVideoHeight(videoWidth, videoHeight);
                        } else {
                            showNoFullLayout();
                        }
                    } catch (Throwable throwable) {
                    }

                    Map<String, Object> args = new HashMap<>();
                    args.put("live_width", bundle.get("EVT_PARAM1"));
                    args.put("live_height", bundle.get("EVT_PARAM2"));
                    args.put("live_stream_url", sanitizeUrlPath(bundle.getString("EVT_USERID")));
                    if (loadStartMillis != 0) {
                        long loadTime = System.currentTimeMillis() - loadStartMillis;
                        args.put("live_loading_time", "" + loadTime);
                    }
                    if (liveInfo != null) {
                        args.put("live_id", "" + liveInfo.getId());
                    }
                    WDUT.trackEvent(new UTEventInfo.Builder()
                            .setEventId(9999)
                            .setArgs(args)
                            .setArg1("livePullStreamSuccess")
                            .build());
                } else if (event == 2005) {
                    // A progress event while the player reports not playing stops the stream and
                    // shows the notice, but only when the host is active.
                    if (livePlayer != null && !livePlayer.isPlaying()) {
                        if (activeFlag) {
                            stopLivePlayback();
                            showNoticeMessage("");
                        }
                    } else if (livePlayer != null && livePlayer.isPlaying()) {
                        noticeLayout.setVisibility(View.INVISIBLE);
                    }
                } else if (event == 2004) {
                    hideLoading();
                } else if (event == 2006) {
                    // PLAY_END during a switch goes back to the confirmed level. With no switch
                    // pending, restoreQuality returns false and the stream is stopped.
                    if (!restoreQuality()) {
                        stopLivePlayback();
                        showNoticeMessage("");
                    }
                } else if (event == 2007) {
                    // PLAY_LOADING: shows the spinner, marks buffering, and rearms the 15-second
                    // stall check.
                    showLoading();
                    loadingFlag = true;
                    scheduleStallCheck();
                } else if (event == 2009) {

                } else if (event == 2011) {
                    // Returns early, so rotation changes also skip the trailing negative-event
                    // check.
                    return;
                } else if (event == 2014) {
                    hideLoading();
                } else if (event == -2301) {
                    stopLivePlayback();
                    showNoticeMessage("");
                } else if (event == -2302) {
                    showNoticeMessage("播放异常");
                } else if (event == 2103) {
                    showLoading();
                } else if (event == 2105) {
                } else if (event == 2012 && bundle != null) {
                    // In-stream message: marks the room subscribed in LiveRoomState, then looks
                    // for a heartbeat to measure delay.
                    LiveRoomState.getInstance().setSubscribed(true);
                    byte[] userData = bundle.getByteArray("EVT_GET_MSG");
                    if (userData != null && userData.length > 0) {
                        try {
                            String message = new String(userData, "UTF-8");
                            // heartbeat message: "HB:" followed by the send time
                            if (message.length() == 16 && message.startsWith("HB:")) {
                                long receiveTime = Long.parseLong(message.substring(3));
                                long timeSpace = WdUtils.currentServerTime() - receiveTime;
                                // Only delays strictly between 0 and 30000 are reported, so clock
                                // skew and stale heartbeats are dropped.
                                if (timeSpace > 0 && timeSpace < 30_000) {
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("timeSpace", timeSpace);
                                    params.put("platform", "android");
                                    params.put("version", VersionUtils.getVersionName(context));
                                    WDUT.trackEvent(new UTEventInfo.Builder()
                                            .setEventId(9999)
                                            .setArgs(params)
                                            .setArg1("liveDelayedTime")
                                            .build());
                                }
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
                // For any negative event, a pending switch is rolled back and the confirmed level
                // restarted. The empty body means only that side effect matters.
                if (event < 0 && restoreQuality()) {
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {
                handleNetStatus(bundle);
            }
        });
        try {
            boolean support = livePlayer.enableHardwareDecode(true);
            Log.i(logTag, "" + support);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Applied after liveConfig was created by setCacheStrategy, with the player set again so
        // these settings take effect.
        liveConfig.setEnableMessage(true);
        liveConfig.setConnectRetryInterval(3);
        liveConfig.setConnectRetryCount(1);
        livePlayer.setConfig(liveConfig);
    }

    /**
     * Operation 1 restarts live playback after 5 seconds. Operations 2 and 3 stop it and show the
     * default notice. Other values do nothing.
     */
    public void handleOperation(String operation) {
        WdzbLog.debug("WDBLivePullOldActivity TxVDPlayerView " + " onOperation " + operation);
        if (operation.equals("1")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopLivePlayback();
                    startLivePlayback();
                }
            }, 5_000);
        } else if (operation.equals("2")) {
            stopLivePlayback();
            showNoticeMessage("");
        } else if (operation.equals("3")) {
            stopLivePlayback();
            showNoticeMessage("");
        }
    }


    /**
     * Sets playUrl and playProtocol. When the controller has per-level URLs, the pending level (or
     * the current one) picks the URL. Otherwise the room's play URL type chooses between the FLV
     * and plain URLs. An empty URL returns false after a toast.
     */
    private boolean prepareUrl() {
        if (liveInfo == null) {
            return false;
        }
        if (qualityController != null && qualityController.hasLevels()) {
            int targetQuality = pendingQuality != 0 ? pendingQuality : currentQuality;
            playUrl = qualityController.getLabel(targetQuality);
            playProtocol = FlvUrlUtils.isFlvUrl(playUrl)
                    ? protocolFlv : protocolHls;
            logDebug("select quality=" + targetQuality
                    + " protocol=" + protocolName(playProtocol)
                    + " url=" + sanitizeUrlPath(playUrl));
        } else if (liveInfo.getSugUsePlayUrlType() == 0) {
            playUrl = liveInfo.getPlayurl();
            playProtocol = protocolHls;
        } else if (liveInfo.getSugUsePlayUrlType() == 1) {
            if (TextUtils.isEmpty(liveInfo.getFlvPlayurl())) {
                playUrl = liveInfo.getPlayurl();
                playProtocol = protocolHls;
            } else {
                playUrl = liveInfo.getFlvPlayurl();
                playProtocol = FlvUrlUtils.isFlvUrl(playUrl)
                        ? protocolFlv : protocolHls;
            }
        } else {
            playUrl = liveInfo.getPlayurl();
            playProtocol = protocolHls;
        }

        if (playUrl.length() <= 0) {
            ToastManager.appDefaultToast(context.getApplicationContext(), "播放地址不合法");
            hideLoading();
            return false;
        }

        if (playProtocol != protocolHls
                && playProtocol != protocolFlv) {
            ToastManager.appDefaultToast(context.getApplicationContext(), "播放地址不合法,直播目前仅支持m3u8,flv播放方式！");
            hideLoading();
            return false;
        }
        return true;
    }

    /**
     * Runs on every net-status sample. It only logs while a switch is pending or before the first
     * frame. Otherwise it updates the weak and severe flags and may downgrade through
     * restartStream, with backoff applied.
     */
    private void handleNetStatus(Bundle bundle) {
        if (!streamActive || !activeFlag) {
            return;
        }
        if (qualityController == null || !qualityController.hasLevels() || bundle == null) {
            return;
        }
        int speed = bundle.getInt("NET_SPEED");
        int fps = bundle.getInt("VIDEO_FPS");
        int bitrate = bundle.getInt("VIDEO_BITRATE");
        QualitySelector.Stats stats = new QualitySelector.Stats(speed, fps, bitrate);
        String capacity = QualitySelector.classifyStats(stats);
        // During a switch the samples describe a stream in transition, so they are logged and not
        // acted on.
        if (pendingQuality != 0) {
            logNetworkSample("capacity=" + capacity
                            + " current=" + formatQuality(currentQuality)
                            + " action=等待切档确认 target=" + formatQuality(pendingQuality),
                    "可承载" + qualityNameLabel(capacity) + "，正在切换至"
                            + qualityLabel(pendingQuality),
                    speed, fps, bitrate);
            return;
        }
        // A non-null reason from QualitySelector.firstFrameError blocks evaluation until the first
        // frame arrives.
        String blockReason = QualitySelector.firstFrameError(firstFrameReceived);
        if (blockReason != null) {
            logNetworkSample("capacity=" + capacity
                            + " current=" + formatQuality(currentQuality)
                            + " action=等待首帧 reason=" + blockReason,
                    "可承载" + qualityNameLabel(capacity) + "，等待首帧",
                    speed, fps, bitrate);
            return;
        }
        evaluateNetwork(stats);
        long now = System.currentTimeMillis();
        // A non-null result is the level to fall back to. applyUpgradeBackoff runs before the
        // restart, so the log shows the new backoff.
        Integer fallback = qualityController.tryDowngradeByStats(currentQuality, stats, now);
        if (fallback != null) {
            applyUpgradeBackoff(now);
            logDebug("network degradation downgrade="
                    + "切换至=" + formatQuality(fallback)
                    + " reason=sustained_weak_low_fps"
                    + " sample={speed=" + speed + "Kbps,fps="
                    + fps + ",bitrate=" + bitrate + "Kbps}"
                    + " upgradeBackoffMs=" + (upgradeBackoffUntil - now));
            appendMonitorLog("持续弱网且画面帧率过低，自动降档："
                    + qualityLabel(currentQuality)
                    + " → " + qualityLabel(fallback));
            restartStream(fallback, "network_degradation");
            return;
        }
        logNetworkSample("capacity=" + capacity
                        + " current=" + formatQuality(currentQuality) + " action=仅监控",
                "可承载" + qualityNameLabel(capacity)
                        + "，当前" + qualityLabel(currentQuality),
                speed, fps, bitrate);
    }

    /**
     * Cancels any queued check, then posts tryUpgrade when canUpgrade allows it, with a delay that
     * covers both the healthy window and the backoff.
     */
    private void scheduleUpgradeCheck() {
        handler.removeCallbacks(upgradeTask);
        if (!canUpgrade()) {
            return;
        }
        long now = System.currentTimeMillis();
        // wait for a healthy window after the latest first frame, problem or recovery, and for the backoff
        long healthySince = Math.max(Math.max(firstFrameTime, lastProblemTime), recoveryTime);
        // Example: first frame 30 s ago, no problem, no recovery and no backoff, so healthySince +
        // 90000 is 60000 ms ahead and the delay is 60000. Unset MIN_VALUE times lose in both max
        // calls, so the sum cannot overflow.
        long delay = Math.max(0L, Math.max(healthySince + upgradeHealthyWindowMs, upgradeBackoffUntil) - now);
        logDebug("upgrade scheduled delayMs=" + delay
                + " current=" + formatQuality(currentQuality)
                + " target=" + formatQuality(qualityController.getNextLevel(currentQuality)));
        // (999 + delay) / 1000 rounds up to whole seconds, with a floor of 1. So 60000 shows 60,
        // and 0 shows 1.
        appendMonitorLog("升档检测：当前" + qualityLabel(currentQuality)
                + "，预计" + Math.max(1L, (999L + delay) / 1000L)
                + "秒后尝试" + qualityLabel(qualityController.getNextLevel(currentQuality)));
        handler.postDelayed(upgradeTask, delay);
    }

    /**
     * An upgrade needs an active stream, an active host, a player, per-level URLs, a first frame,
     * no pending switch, no severe degradation, and a higher level below 3 that getNextLevel
     * reports as nonzero.
     */
    private boolean canUpgrade() {
        if (streamActive && activeFlag && livePlayer != null) {
            if (qualityController != null && qualityController.hasLevels() && firstFrameReceived
                    && pendingQuality == 0 && !severeDegradation) {
                if (currentQuality < maxQualityLevel
                        && qualityController.getNextLevel(currentQuality) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Feeds one sample to the controller. While severe, each sample moves recoveryTime to now and
     * keeps upgrades cancelled. On the first non-severe sample after that, the healthy window
     * restarts from recovery.
     */
    private void evaluateNetwork(QualitySelector.Stats stats) {
        long now = System.currentTimeMillis();
        boolean wasSevere = severeDegradation;
        weakNetwork = qualityController.recordStats(stats);
        severeDegradation = qualityController.updateDowngrade(stats);
        if (severeDegradation) {
            recoveryTime = now;
            cancelUpgradeCheck();
            if (!wasSevere) {
                logDebug("upgrade blocked reason=severe_playback_degradation");
                appendMonitorLog("播放明显不稳定，暂停自动升档");
            }
            return;
        }
        if (wasSevere) {
            recoveryTime = now;
            logDebug("upgrade playback recovered stableSamples=3 restart_healthy_window=true");
            appendMonitorLog("播放已恢复稳定，重新观察90秒后再升档");
            scheduleUpgradeCheck();
        }
    }

    /**
     * Always upgrades by restart (switchQuality with restart true), never through switchStream. A
     * failure to start then goes through restoreQuality, which applies backoff for an upgrade.
     */
    private void tryUpgrade() {
        if (!canUpgrade()) {
            return;
        }
        int targetQuality = qualityController.getNextLevel(currentQuality);
        long healthySince = Math.max(Math.max(firstFrameTime, lastProblemTime), recoveryTime);
        logDebug("upgrade trial healthyMs=" + (System.currentTimeMillis() - healthySince)
                + " from=" + formatQuality(currentQuality)
                + " to=" + formatQuality(targetQuality));
        appendMonitorLog("触发自动升档：" + qualityLabel(currentQuality)
                + " → " + qualityLabel(targetQuality));
        switchQuality(targetQuality, true);
    }

    /**
     * Handles a problem event only after the first frame and with no switch pending. Each handled
     * problem restarts the healthy window. Within the QualitySelector timeout of the last handled
     * incident it only reschedules the upgrade check.
     */
    private void onPlaybackProblem(int event) {
        if (!streamActive || !activeFlag || !firstFrameReceived || pendingQuality != 0) {
            return;
        }
        long now = System.currentTimeMillis();
        lastProblemTime = now;
        cancelUpgradeCheck();
        if (!QualitySelector.isTimeoutElapsed(lastDowngradeTime, now)) {
            logDebug("playback problem event=" + eventName(event)
                    + " incident=deduplicated downgrade=保持");
            scheduleUpgradeCheck();
            return;
        }
        // Set whether or not a fallback is found, so problems arriving soon after an incident are
        // grouped with it.
        lastDowngradeTime = now;
        Integer fallback = qualityController == null || pendingQuality != 0
                ? null : qualityController.tryDowngradeByTime(currentQuality, now);
        if (fallback != null) {
            applyUpgradeBackoff(now);
        }
        logDebug("playback problem event=" + eventName(event) + " downgrade="
                + (fallback == null ? "保持" : "切换至=" + formatQuality(fallback))
                + (fallback != null && weakNetwork ? " confirmation=sustained_weak_network" : "")
                + (fallback == null ? "" : " upgradeBackoffMs=" + (upgradeBackoffUntil - now)));
        if (fallback != null) {
            appendMonitorLog("触发自动降档：" + qualityLabel(currentQuality)
                    + " → " + qualityLabel(fallback)
                    + "（原因：" + (weakNetwork ? "持续弱网 + " : "")
                    + eventDescription(event) + "）");
            restartStream(fallback, "playback_downgrade");
        } else {
            appendMonitorLog("播放波动：" + eventDescription(event) + "，暂不降档");
            scheduleUpgradeCheck();
        }
    }

    /**
     * Clears per-stream health state: streamActive, the first frame, all incident times, the flags
     * and the controller's counters. It leaves pendingQuality, switchReason, backoff and the
     * seamless timer alone, so callers that restart mid-switch keep their target.
     */
    private void resetPlaybackState() {
        streamActive = false;
        cancelUpgradeCheck();
        firstFrameReceived = false;
        firstFrameTime = Long.MIN_VALUE;
        lastProblemTime = Long.MIN_VALUE;
        lastDowngradeTime = Long.MIN_VALUE;
        recoveryTime = Long.MIN_VALUE;
        severeDegradation = false;
        weakNetwork = false;
        if (qualityController != null) {
            qualityController.reset();
        }
    }

    // each downgrade or failed upgrade pushes the next upgrade further out
    private void applyUpgradeBackoff(long now) {
        // The count stops at 3, and Math.max means a new backoff can only extend the current
        // deadline.
        backoffCount = Math.min(backoffCount + 1, 3);
        upgradeBackoffUntil = Math.max(upgradeBackoffUntil, now + QualitySelector.backoffMs(backoffCount));
    }

    private void cancelUpgradeCheck() {
        handler.removeCallbacks(upgradeTask);
    }

    /**
     * Manual picks are not restarts, so FLV-to-FLV changes can use switchStream.
     */
    private void switchQualityManually(int targetQuality) {
        switchQualityWithReason(targetQuality, false, "manual");
    }

    private void switchQuality(int targetQuality, boolean restart) {
        switchQualityWithReason(targetQuality, restart,
                restart ? "upgrade_trial" : "manual");
    }

    /**
     * Skips a switch when there is no player or controller, when the target is the current level
     * or has no URL, or when another switch is pending. Restart requests go straight to
     * restartStream. Otherwise FLV-to-FLV uses switchStream, and anything else falls back to a
     * restart.
     */
    private void switchQualityWithReason(int targetQuality, boolean restart,
                                         String reason) {
        if (livePlayer == null || qualityController == null) {
            logDebug("skip switch target=" + targetQuality
                    + " reason=player_or_controller_null");
            return;
        }
        if (targetQuality == currentQuality) {
            logDebug("skip switch target=" + targetQuality
                    + " reason=already_current_quality");
            return;
        }
        if (pendingQuality != 0) {
            logDebug("skip switch target=" + targetQuality
                    + " reason=switch_pending pending=" + pendingQuality);
            return;
        }
        String targetUrl = qualityController.getLabel(targetQuality);
        if (TextUtils.isEmpty(targetUrl)) {
            logDebug("skip switch target=" + targetQuality
                    + " reason=target_url_empty");
            return;
        }
        if (restart) {
            restartStream(targetQuality, reason);
            return;
        }
        String currentUrl = qualityController.getLabel(currentQuality);
        if (playProtocol == protocolFlv
                && FlvUrlUtils.isBothFlv(currentUrl, targetUrl)) {
            logDebug("switch FLV from=" + currentQuality + " to=" + targetQuality
                    + " url=" + sanitizeUrlPath(targetUrl));
            // Pending state is set before switchStream, so a success event that fires during the
            // call is already confirmed.
            pendingQuality = targetQuality;
            switchReason = reason;
            seamlessSwitching = true;
            int result = livePlayer.switchStream(targetUrl);
            logDebug("switch FLV result=" + result + " from=" + currentQuality
                    + " to=" + targetQuality);
            qualityController.markAttempt(System.currentTimeMillis());
            severeDegradation = false;
            weakNetwork = false;
            // Rejected at once: the pending state is cleared and the current stream keeps playing.
            // The attempt has already been recorded with markAttempt.
            if (result != 0) {
                pendingQuality = 0;
                switchReason = "";
                seamlessSwitching = false;
                cancelSeamlessTimeout();
                logDebug("switch FLV rejected result=" + result
                        + " keep=" + currentQuality);
                return;
            }
            logDebug("switch FLV accepted await_event="
                    + streamSwitchSuccessEvent + " target=" + targetQuality);
            startSeamlessTimeout();
            return;
        } else {
            restartStream(targetQuality, reason + "+protocol_restart");
        }
    }

    /**
     * Marks the target as pending and restarts the stream. The first frame of the new stream then
     * confirms the switch. If the start fails right away, restoreQuality goes back to the
     * confirmed level.
     */
    private void restartStream(int targetQuality, String reason) {
        if (qualityController == null) {
            return;
        }
        String targetUrl = qualityController.getLabel(targetQuality);
        if (TextUtils.isEmpty(targetUrl)) {
            logDebug("restart stream failed reason=" + reason
                    + " target_url_empty");
            return;
        }
        logDebug("restart stream reason=" + reason
                + " from=" + currentQuality
                + " to=" + targetQuality
                + " protocol=" + (FlvUrlUtils.isFlvUrl(targetUrl) ? "FLV" : "HLS")
                + " url=" + sanitizeUrlPath(targetUrl));
        pendingQuality = targetQuality;
        switchReason = reason;
        seamlessSwitching = false;
        cancelSeamlessTimeout();
        // prepareUrl also picks this URL from pendingQuality when levels exist, so both paths
        // agree.
        playUrl = targetUrl;
        playProtocol = FlvUrlUtils.isFlvUrl(targetUrl)
                ? protocolFlv : protocolHls;
        qualityController.markAttempt(System.currentTimeMillis());
        severeDegradation = false;
        weakNetwork = false;
        stopLivePlayback();
        if (!startLivePlayback()) {
            logDebug("restart stream failed synchronously, restore="
                    + currentQuality);
            restoreQuality();
        }
    }

    /**
     * Arms the seamless timeout and replaces any earlier one. The guard flag lets a cancel stop a
     * run that is already queued.
     */
    private void startSeamlessTimeout() {
        seamlessTimerActive = true;
        handler.removeCallbacks(seamlessTimeoutTask);
        handler.postDelayed(seamlessTimeoutTask, seamlessSwitchTimeoutMs);
    }

    private void cancelSeamlessTimeout() {
        seamlessTimerActive = false;
        handler.removeCallbacks(seamlessTimeoutTask);
    }

    /**
     * Used after a seamless timeout. It restarts at the pending level and keeps the switch
     * pending, so the new first frame confirms it. A missing URL or a failed start rolls back
     * through restoreQuality.
     */
    private void restartPending(String reason) {
        if (pendingQuality == 0 || qualityController == null) {
            return;
        }
        String targetUrl = qualityController.getLabel(pendingQuality);
        if (TextUtils.isEmpty(targetUrl)) {
            logDebug("restart pending failed reason=" + reason
                    + " target_url_empty");
            restoreQuality();
            return;
        }
        logDebug("restart pending reason=" + reason
                + " from=" + currentQuality
                + " to=" + pendingQuality
                + " protocol=" + (FlvUrlUtils.isFlvUrl(targetUrl) ? "FLV" : "HLS")
                + " url=" + sanitizeUrlPath(targetUrl));
        switchReason = switchReason + "+" + reason;
        playUrl = targetUrl;
        playProtocol = FlvUrlUtils.isFlvUrl(targetUrl)
                ? protocolFlv : protocolHls;
        stopLivePlayback();
        if (!startLivePlayback()) {
            logDebug("restart pending failed synchronously reason=" + reason);
            restoreQuality();
        }
    }

    /**
     * Promotes the pending level to current and clears every switch flag and timer. It also
     * restarts the healthy window from now, so the next upgrade waits the full 90 seconds on the
     * new level.
     */
    private void confirmSwitch(String trigger) {
        if (pendingQuality == 0 || qualityController == null) {
            return;
        }
        int from = currentQuality;
        logDebug("switch confirmed reason=" + switchReason
                + " source=" + trigger + " from=" + from
                + " to=" + pendingQuality);
        appendMonitorLog("切档完成：" + qualityLabel(from)
                + " → " + qualityLabel(pendingQuality));
        currentQuality = pendingQuality;
        playUrl = qualityController.getLabel(currentQuality);
        pendingQuality = 0;
        increaseSwitchCount();
        switchReason = "";
        seamlessSwitching = false;
        cancelSeamlessTimeout();
        qualityController.onLevelAttempt(currentQuality, System.currentTimeMillis());
        severeDegradation = false;
        weakNetwork = false;
        refreshQualityLabel();
        firstFrameTime = System.currentTimeMillis();
        scheduleUpgradeCheck();
    }

    /**
     * Shows the current level's description, or a generic label when it has none. It does nothing
     * outside debug builds.
     */
    private void refreshQualityLabel() {
        if (qualityLabelView == null) {
            return;
        }
        String description = QualitySelector.levelDescription(currentQuality);
        qualityLabelView.setText(TextUtils.isEmpty(description) ? "清晰度" : description);
        qualityLabelView.setVisibility(View.VISIBLE);
    }

    /**
     * Counts confirmed switches for the monitor summary, in debug builds only.
     */
    private void increaseSwitchCount() {
        if (monitorLogs == null) {
            return;
        }
        switchCount++;
    }

    /**
     * Abandons a pending switch and restarts the confirmed level. It returns false when nothing
     * was pending or the confirmed level has no URL. Callers use false to mean they should stop
     * and show the notice.
     */
    private boolean restoreQuality() {
        if (pendingQuality == 0 || qualityController == null) {
            return false;
        }
        // Only a failed upgrade, where the target is higher than the current level, adds backoff.
        // A failed downgrade does not.
        if (pendingQuality > currentQuality) {
            applyUpgradeBackoff(System.currentTimeMillis());
        }
        logDebug("switch failed target=" + pendingQuality
                + " restore=" + currentQuality);
        appendMonitorLog("切档失败：保持" + qualityLabel(currentQuality));
        pendingQuality = 0;
        switchReason = "";
        seamlessSwitching = false;
        cancelSeamlessTimeout();
        String previousUrl = qualityController.getLabel(currentQuality);
        if (TextUtils.isEmpty(previousUrl)) {
            logDebug("restore failed reason=previous_url_empty");
            return false;
        }
        playUrl = previousUrl;
        playProtocol = FlvUrlUtils.isFlvUrl(playUrl)
                ? protocolFlv : protocolHls;
        stopLivePlayback();
        startLivePlayback();
        return true;
    }

    private void logDebug(String message) {
        WdzbLog.debug(qualityLogPrefix + message);
    }

    private void appendMonitorLog(String message) {
        if (monitorLogs == null) {
            return;
        }
        // A ring buffer of 100 entries: the oldest line is dropped before each new one once the
        // list is full.
        if (monitorLogs.size() >= 100) {
            monitorLogs.remove(0);
        }
        String time = new SimpleDateFormat("HH:mm:ss",
                Locale.getDefault()).format(new Date());
        monitorLogs.add(time + " " + message);
    }

    /**
     * Repeats of the same key within 10 seconds are dropped. The monitor log gets a line only when
     * the readable description changes, while the debug log gets every non-repeated sample.
     */
    private void logNetworkSample(String key, String description,
                                  int speed, int fps, int bitrate) {
        long now = System.currentTimeMillis();
        if (key.equals(lastNetworkStatus)
                && now - networkSampleTime < 10_000) {
            return;
        }
        lastNetworkStatus = key;
        networkSampleTime = now;
        if (!description.equals(networkLabel)) {
            networkLabel = description;
            appendMonitorLog("网络状态：" + description
                    + "（速度" + speed + "Kbps）");
        }
        logDebug("network " + key
                + " sample={speed=" + speed + "Kbps,fps=" + fps
                + ",bitrate=" + bitrate + "Kbps}");
    }

    private String formatQuality(int level) {
        return level + "(" + QualitySelector.levelName(level) + ")";
    }

    private String qualityLabel(int level) {
        String description = QualitySelector.levelDescription(level);
        return TextUtils.isEmpty(description) ? "未知" : description;
    }

    /**
     * Maps QualitySelector capacity codes to display names. Anything unrecognised is shown as the
     * weak-network label.
     */
    private String qualityNameLabel(String capacity) {
        if ("UHD".equals(capacity)) {
            return "超清";
        }
        if ("HD".equals(capacity)) {
            return "高清";
        }
        if ("SD".equals(capacity)) {
            return "标清";
        }
        return "弱网";
    }

    private String sanitizeUrlPath(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        int queryIndex = input.indexOf('?');
        String output = queryIndex >= 0 ? input.substring(0, queryIndex) : input;
        int schemeIndex = output.indexOf("://");
        if (schemeIndex >= 0) {
            int pathIndex = output.indexOf('/', schemeIndex + 3);
            output = pathIndex >= 0 ? output.substring(pathIndex) : "/";
        }
        return output.length() > 160 ? output.substring(0, 160) : output;
    }

    /**
     * Summarises a URL for logs: scheme, host, the cleaned path, whether txSecret is present, and
     * how long until txTime, all without printing any query value.
     */
    private String describeUrl(String input) {
        if (TextUtils.isEmpty(input)) {
            return "empty";
        }
        int schemeIndex = input.indexOf("://");
        // A URL that starts with :// has schemeIndex 0, which gives unknown for the scheme and
        // still skips the three characters.
        String scheme = schemeIndex > 0 ? input.substring(0, schemeIndex) : "unknown";
        int hostStart = schemeIndex >= 0 ? schemeIndex + 3 : 0;
        int slashIndex = input.indexOf('/', hostStart);
        int queryIndex = input.indexOf('?', hostStart);
        int hostEnd = slashIndex >= 0 ? slashIndex
                : (queryIndex >= 0 ? queryIndex : input.length());
        String host = hostStart < hostEnd ? input.substring(hostStart, hostEnd) : "";
        return "scheme=" + scheme
                + " host=" + host
                + " path=" + sanitizeUrlPath(input)
                + " txSecret=" + (queryParamValue(input, "txSecret") != null ? "present" : "missing")
                + " txTime=" + describeTxTime(queryParamValue(input, "txTime"));
    }

    /**
     * Returns the value of the first query pair that starts with key=, which may be empty. It
     * returns null when there is no query or the query is empty.
     */
    private String queryParamValue(String input, String key) {
        int queryIndex = input.indexOf('?');
        if (queryIndex < 0 || queryIndex == input.length() - 1) {
            return null;
        }
        String query = input.substring(queryIndex + 1);
        String[] pairs = query.split("&");
        String prefix = key + "=";
        for (String pair : pairs) {
            if (pair.startsWith(prefix)) {
                return pair.substring(prefix.length());
            }
        }
        return null;
    }

    /**
     * Parses txTime as hexadecimal seconds since the epoch and reports the seconds left, which is
     * negative once expired. Text that is not hexadecimal gives invalid.
     */
    private String describeTxTime(String txTime) {
        if (TextUtils.isEmpty(txTime)) {
            return "missing";
        }
        try {
            long expire = Long.parseLong(txTime, 16);
            long now = System.currentTimeMillis() / 1000;
            return "remainingSec=" + (expire - now);
        } catch (NumberFormatException e) {
            return "invalid";
        }
    }

    /**
     * First masks the value of every query parameter, then masks txSecret and txTime anywhere,
     * case-insensitively, and finally cuts to 200 characters. For example a?x=1&y=2 becomes
     * a?x=***&y=***.
     */
    private String maskSecrets(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        String output = input.replaceAll("([?&][^=\\s&]+)=([^\\s&]+)", "$1=***")
                .replaceAll("(?i)(txSecret|txTime)=([^\\s&]+)", "$1=***");
        return output.length() > 200 ? output.substring(0, 200) : output;
    }

    /**
     * Lists levels 1 to 3 that have a URL, as level[summary] joined by commas, or none.
     */
    private String describeUrlSet() {
        if (qualityController == null) {
            return "none";
        }
        StringBuilder builder = new StringBuilder();
        for (int level = 1; level <= 3; level++) {
            String url = qualityController.getLabel(level);
            if (!TextUtils.isEmpty(url)) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(level);
                builder.append('[');
                builder.append(describeUrl(url));
                builder.append(']');
            }
        }
        return builder.length() > 0 ? builder.toString() : "none";
    }

    /**
     * Runs 15 seconds after the last PLAY_LOADING while the host is active. If live is still
     * buffering, it rolls back a pending switch, or else stops and shows a slow-network notice
     * when the player still reports playing. A started replay that still shows the spinner is
     * paused instead.
     */
    private Runnable stallCheckTask = new Runnable() {
        @Override
        public synchronized void run() {
            if (!activeFlag) {
                return;
            }
            if (loadingVisible && loadingFlag) {
                String message = livePlayer.isPlaying() ? "网络加载太慢" : "";
                if (!restoreQuality()) {
                    stopLivePlayback();
                    showNoticeMessage(message);
                }

            } else if (vodStarted && loadingVisible) {
                pauseVodPlayback();
                showNoticeMessage("网络异常");
            }
        }
    };

    /**
     * Always creates a new liveConfig, which initLivePlayer goes on to change. Strategy 1 fixes
     * the cache at the minimum, 2 turns auto-adjust off at the maximum, and 3 lets it adjust
     * between them. Other values leave the new config unapplied.
     */
    private void setCacheStrategy(int nCacheStrategy) {
        liveConfig = new TXLivePlayConfig();
        switch (nCacheStrategy) {
            case 1: //极速
                liveConfig.setAutoAdjustCacheTime(true);
                liveConfig.setMaxAutoAdjustCacheTime(minCacheTime);
                liveConfig.setMinAutoAdjustCacheTime(minCacheTime);
                livePlayer.setConfig(liveConfig);
                break;
            case 2: //流畅
                liveConfig.setAutoAdjustCacheTime(false);
                liveConfig.setMaxAutoAdjustCacheTime(maxCacheTime);
                liveConfig.setMinAutoAdjustCacheTime(maxCacheTime);
                livePlayer.setConfig(liveConfig);
                break;
            case 3: //自动
                liveConfig.setAutoAdjustCacheTime(true);
                liveConfig.setMaxAutoAdjustCacheTime(maxCacheTime);
                liveConfig.setMinAutoAdjustCacheTime(minCacheTime);
                livePlayer.setConfig(liveConfig);
                break;
        }
    }

    //***********************************************************************
    //for utils
    //***********************************************************************
    //For layout
    public void showNoticeMessage(String arg1) {
        showNotice(arg1, true);
    }

    /**
     * Hides the spinner and shows the notice. No network always shows the network message.
     * Otherwise an empty message falls back to a default chosen by which player exists. The ended
     * background shows only when the message is the exact ended-live text.
     */
    public void showNotice(String noticeMsg, boolean showBtn) {
        hideLoading();
        noticeLayout.setVisibility(View.VISIBLE);

        if (!AppUtil.hasNetWork(getContext())) {
            noticeView.setText("网络异常");
        } else {
            if (livePlayer != null) {
                noticeView.setText((!TextUtils.isEmpty(noticeMsg)) ? noticeMsg : "主播暂时离开，请稍等");
            } else if (vodPlayer != null) {
                noticeView.setText((TextUtils.isEmpty(noticeMsg)) ? "播放异常，请尝试暂停后重新播放" : noticeMsg);
            } else {
                noticeView.setText((!TextUtils.isEmpty(noticeMsg)) ? noticeMsg : "主播暂时离开，请稍等");
            }
        }

        replayImage.setVisibility(showBtn ? View.VISIBLE : View.GONE);

        if (endedBackground != null) {
            endedBackground.setVisibility(("本场直播已结束".equals(noticeMsg)) ? View.VISIBLE : View.GONE);
            endedBackground.bringToFront();
            noticeLayout.bringToFront();
        }
    }

    /**
     * Shows the spinning loader and hides the notice and ended background. loadingVisible is
     * always true here, so the image is always made visible.
     */
    public void showLoading() {
        if (endedBackground != null) {
            endedBackground.setVisibility(View.GONE);
        }

        if (!loadingVisible) {
            loadingVisible = true;
        }

        progressImage.startAnimation(rotateAnimation);
        progressImage.setAlpha(1.0f);
        noticeLayout.setVisibility(View.INVISIBLE);
        progressImage.setVisibility(loadingVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Replaces any queued stall check with one 15 seconds from now.
     */
    private void scheduleStallCheck() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(stallCheckTask);
        handler.postDelayed(stallCheckTask, 15_000);
    }

    /**
     * Stops and hides the loader and the notice panel, and clears loadingVisible, so a queued
     * stall check finds nothing to act on.
     */
    private void hideLoading() {
        //hide loading anim view
        if (loadingVisible) {
            loadingVisible = false;
        }
        progressImage.clearAnimation();
        progressImage.setAlpha(0.0f);

        //hide notice layout
        noticeLayout.setVisibility(View.INVISIBLE);
        progressImage.setVisibility(loadingVisible ? View.VISIBLE : View.INVISIBLE);
    }

    //adjust live height
    public void setPushMode(int type) {
        setCurPushMode(type);

        if (!WdUtils.isLiveLandscape((Activity) context)) {
            adjustVideoHeight(videoWidth, videoHeight);
        } else {
            showNoFullLayout();
        }
    }

    /**
     * For horizontal pushes in portrait, sets the container height from the screen width and the
     * video aspect ratio, clamped between LiveRoomState.getLikeCount and getFansCount, caches it
     * in fullScreenHeight and passes it to LiveRoomState.setViewerCount. Other push modes hide the
     * full-view and spacer views and keep the height.
     */
    public void adjustVideoHeight(int width, int height) {
        if (!isHorizontalLive()) {
            findViewById(R.id.live_h_full_view).setVisibility(View.GONE);
            findViewById(R.id.video_view_space).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.live_h_no_full_view_layout).setVisibility(View.GONE);
        findViewById(R.id.video_view_space).setVisibility(View.VISIBLE);
        findViewById(R.id.live_h_full_view).setVisibility(View.VISIBLE);

        final int identity = LiveRoomState.getInstance().getIdentityStatus();
        int videoHeight = fullScreenHeight;
        // Recomputes only when nothing is cached or the cache equals
        // LiveRoomState.getIdentityStatus. In every other case the cached height is reused.
        if (videoHeight == 0 || identity == videoHeight) {
            videoHeight = LiveRoomState.getInstance().getIdentityStatus();
            final int minHeight = LiveRoomState.getInstance().getLikeCount();
            final int maxHeight = LiveRoomState.getInstance().getFansCount();

            if (width != 0 && height != 0) {
                // Example: screen width 1080 and a 1920x1080 video give 1080 * 1080 / 1920 = 607
                // in integer division, before clamping. A zero size leaves the value from
                // getIdentityStatus.
                videoHeight = AppUtil.getScreenWidth(ApplicationCompat.getApplicationContext()) * height / width;
            }

            if (videoHeight > maxHeight) {
                videoHeight = maxHeight;
            } else if (videoHeight < minHeight) {
                videoHeight = minHeight;
            }

            fullScreenHeight = videoHeight;

            LiveRoomState.getInstance().setViewerCount(fullScreenHeight);
        }

        View playContainer = findViewById(R.id.video_view_layout);
        ViewGroup.LayoutParams lp = playContainer.getLayoutParams();
        lp.height = videoHeight;
        playContainer.setLayoutParams(lp);
    }

    //非全屏布局
    public void showNoFullLayout() {
        if (!isHorizontalLive()) {
            return;
        }

        findViewById(R.id.video_view_space).setVisibility(View.GONE);
        findViewById(R.id.live_h_full_view).setVisibility(View.GONE);
        findViewById(R.id.live_h_no_full_view_layout).setVisibility(View.VISIBLE);

        View playContainer = findViewById(R.id.video_view_layout);
        ViewGroup.LayoutParams lp = playContainer.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playContainer.setLayoutParams(lp);
    }

    /**
     * A horizontal push is pushMode 1, as set by setPushMode. The same check picks render mode 1
     * for both players.
     */
    private boolean isHorizontalLive() {
        boolean ret = false;

        try {
            if (pushMode == 1) {
                ret = true;
            }
        } catch (Throwable throwable) {
        }

        return ret;
    }

    //set pushMode
    private void setCurPushMode(int type) {
        pushMode = type;
    }

    /**
     * Changes the VOD layout's visibility only after initVodPlayer has created a player.
     */
    public void setVodVisibility(int visibility) {
        if (vodPlayer != null) {
            findViewById(R.id.live_vod_player_layout).setVisibility(visibility);
        }
    }

    private String protocolName(int protocol) {
        return protocol == protocolFlv ? "FLV" : "HLS";
    }

    /**
     * Readable reasons for the monitor log, covering the three problem events that
     * onPlaybackProblem handles.
     */
    private String eventDescription(int event) {
        if (event == 2007) {
            return "视频加载";
        }
        if (event == 2105) {
            return "视频卡顿";
        }
        if (event == 2103) {
            return "网络重连";
        }
        return "播放异常";
    }

    /**
     * Names used only in debug logs. Any code not listed is logged as OTHER.
     */
    private String eventName(int event) {
        if (event == 2001) {
            return "CONNECT_SUCC";
        }
        if (event == 2002) {
            return "RTMP_STREAM_BEGIN";
        }
        if (event == 2003) {
            return "FIRST_I_FRAME";
        }
        if (event == 2004) {
            return "PLAY_BEGIN";
        }
        if (event == 2006) {
            return "PLAY_END";
        }
        if (event == 2007) {
            return "PLAY_LOADING";
        }
        if (event == 2014) {
            return "VOD_LOADING_END";
        }
        if (event == 2009) {
            return "CHANGE_RESOLUTION";
        }
        if (event == 2011) {
            return "CHANGE_ROTATION";
        }
        if (event == 2012) {
            return "GET_MESSAGE";
        }
        if (event == streamSwitchSuccessEvent) {
            return "STREAM_SWITCH_SUCCESS";
        }
        if (event == -2301) {
            return "NET_DISCONNECT";
        }
        if (event == -2302) {
            return "RTMP_ACC_URL_FAIL";
        }
        if (event == 2103) {
            return "RECONNECT";
        }
        if (event == 2105) {
            return "VIDEO_PLAY_LAG";
        }
        return "OTHER";
    }

}
