/*
 * Drives a screen that loads a local video, lets the user pick a start and end time on a trim bar,
 * loops playback of the picked range, and then hands the range to the effects screen. onCreate
 * checks the path from the intent, gives the editor SDK object to the shared VideoEditManager, and
 * starts a background task that reads the file's metadata. The result comes back through a
 * weak-referenced Handler on the main thread, which then sets up thumbnails, the preview surface
 * and the initial full-length range. Trim-bar callbacks update cutStart and endTime and restart or
 * pause playback, while onProgress watches playback positions to loop back to cutStart once
 * endTime is passed. playState, segmentStart, seekPending and touchingPlayer are shared between
 * these callbacks and the click handlers, and the play, pause, resume and stop methods each act
 * only from certain states.
 */
package com.jalnelix.android.lib.video.tx.edit.cutter;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.video.base.util.EventTracker;
import com.jalnelix.android.lib.video.base.util.VideoCoreLogUtil;
import com.jalnelix.android.lib.video.tx.R;
import com.jalnelix.android.lib.video.tx.app.TxVideoConfig;
import com.jalnelix.android.lib.video.tx.app.VideoLifeCycleActivity;
import com.jalnelix.android.lib.video.tx.common.ugccommon.DialogUtils;
import com.jalnelix.android.lib.video.tx.common.utils.TimeUtils;
import com.jalnelix.android.lib.video.tx.common.view.VideoWorkProgressFragment;
import com.jalnelix.android.lib.video.tx.edit.TxVideoEffectActivity;
import com.jalnelix.android.lib.video.tx.edit.VideoEditManager;
import com.jalnelix.android.lib.media.video.ui.edit.cutter.view.Edit;
import com.jalnelix.android.lib.media.video.ui.edit.cutter.view.TxVideoEditView;
import com.vidan.android.navtomain.ActivityStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频裁剪界面
 */
public class TxVideoCutterActivity extends VideoLifeCycleActivity
        implements View.OnClickListener, VideoEditManager.PreviewListener {

    private TextView    completeButton;
    private ImageView   backButton;
    private ImageView   rotateButton;
    private TextView    durationText;
    private ImageView   pausePlayButton;
    /**
     * Spinner shown from onCreate until metadata loading succeeds or fails; onDestroy dismisses it
     * if it is still showing.
     */
    private ProgressDialog progressDialog;

    // 播放状态: 1 播放, 2 恢复, 3 暂停, 4 停止, 6 预览
    protected int playState = 0;

    private VideoWorkProgressFragment progressFragment;

    /**
     * Wall-clock time in ms when loading began; onVideoInfoLoaded subtracts it from the end time
     * to report how long the load took.
     */
    private long                  loadStartTime;
    /**
     * Created in onCreate for videoPath and also registered with the VideoEditManager singleton,
     * so both fields point at the same editor; it is released in onDestroy.
     */
    protected TXVideoEditer       videoEditer;
    protected VideoEditManager    videoEditManager;
    private   TxVideoEditView     editView;
    /**
     * Read from the intent with a default of 4 and forwarded unchanged to the effects screen.
     */
    private int videoType;
    private String videoPath;
    /**
     * Forwarded unchanged to the effects screen; -1 is both the field default and the intent
     * default.
     */
    private int resolution = -1;
    /**
     * Running total of degrees added by the rotate button; only its value modulo 360 reaches the
     * editor and the manager.
     */
    private int rotation;

    /**
     * 选中的开始时间
     */
    protected long cutStart;
    /**
     * 选中的结束时间
     */
    protected long endTime;
    /**
     * 当前预览的时间
     */
    protected long previewTime;

    /**
     * Looked up at the end of onCreate and read in onResume to skip autoplay while the lock screen
     * is restricting input.
     */
    private KeyguardManager keyguardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature are set before super.onCreate and setContentView,
        // since window features must be requested before content is added.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去除状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cutter);

        // 清除界面调用
        VideoEditManager.getInstance().clear();
        // The shared manager is cleared first, before this screen stores its editor and ranges in
        // it. An empty or missing path shows a toast and finishes, and the rest of setup,
        // including the keyguard lookup, is skipped.
        videoPath = getIntent().getStringExtra("key_video_editer_path");
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(TxVideoCutterActivity.this, getResources().getString(R.string.tc_video_cutter_activity_oncreate_an_unknown_error_occurred_the_path_cannot_be_empty), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Missing extras fall back to -1 for resolution and 4 for type; both are only passed on in
        // startEffectActivity.
        resolution = getIntent().getIntExtra("resolution", -1);
        videoType = getIntent().getIntExtra("type", 4);

        // 初始化编辑器sdk
        videoEditer = new TXVideoEditer(this);
        // The editor is handed to the shared manager right after creation, so code reaching the
        // editor through VideoEditManager gets this same instance.
        videoEditer.setVideoPath(videoPath);
        videoEditManager = VideoEditManager.getInstance();
        videoEditManager.setVideoEditer(videoEditer);
        // 绑定所有控件
        bindViews();

        // Load timing starts here and ends in onVideoInfoLoaded, which reports the difference with
        // the listSuccessLoadVideo event.
        loadStartTime = System.currentTimeMillis();
        EventTracker.trackEvent("listBeginLoadVideo");
        // 加载视频信息
        handler = new CutterHandler(this);
        // The handler is created before the thread starts because LoadVideoTask reads
        // activity.handler to post its result; built here on the main thread, it delivers those
        // messages on the main looper.
        loadThread = ShadowThread.newThread(new LoadVideoTask(this), "\u200bcom.jalnelix.android.lib.video.tx.edit.cutter.TxVideoCutterActivity");
        ShadowThread.setThreadName(loadThread, "\u200bcom.jalnelix.android.lib.video.tx.edit.cutter.TxVideoCutterActivity").start();

        // Even if loading finishes before the spinner is shown, its message is handled on the main
        // thread only after onCreate returns, so the dismiss still applies to a dialog that is
        // showing.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be cancelled; it is dismissed when loading ends or the screen is
        // destroyed.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
    }


    @Override
    protected void onResume() {
        // The preview listener is registered on each resume and removed in onPause, so progress
        // callbacks are only subscribed while the screen is in front.
        super.onResume();
        VideoEditManager.getInstance().addPreviewListener(this);
        // 锁屏时不自动播
        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
            // replaySegment stops any current playback and plays cutStart to endTime; before
            // metadata has loaded both are still 0.
            replaySegment();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop and unregister are wrapped so an exception from either is printed and does not
        // escape onPause.
        try {
            stopPlayback();
            VideoEditManager.getInstance().removePreviewListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The load thread is interrupted only if it is still running and not already interrupted,
        // and the reference is dropped only in that case.
        if (loadThread != null && !loadThread.isInterrupted()
                && loadThread.isAlive()) {
            loadThread.interrupt();
            loadThread = null;
        }
        if (videoEditer != null) {
            videoEditer.setVideoGenerateListener(null);
            videoEditer.release();
        }
        VideoEditManager.getInstance().clear();
        // Pending messages are removed and the weak reference cleared, so a result posted later by
        // the load thread finds no activity in handleMessage and is dropped.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.activityRef.clear();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * 重新计算视频时长
     *
     * @param duration 视频时长
     */
    private void updateDurationText(long duration) {
        // Clamps only the shown text to the configured range, which is given in seconds and scaled
        // to ms. With a 60 s maximum, 75000 ms shows as 60000; with a 3 s minimum, 2000 ms shows
        // as 3000. The maximum is applied first, so if the minimum exceeded the maximum the
        // minimum would win. cutStart and endTime are not changed.
        if (duration >= TxVideoConfig.getInstance().getCoreBuilder().getMaxUploadVideoLength() * 1000) {
            duration = TxVideoConfig.getInstance().getCoreBuilder().getMaxUploadVideoLength() * 1000;
        }

        if (duration <= TxVideoConfig.getInstance().getCoreBuilder().getMinVideoLength() * 1000) {
            duration = TxVideoConfig.getInstance().getCoreBuilder().getMinVideoLength() * 1000;
        }
        String durationString = TimeUtils.formatDuration(duration);
        durationText.setText(getResources().getString(R.string.tc_video_cutter_activity_load_video_success_already_picked) + (durationString)  + "秒");
    }

    /**
     * 初始化预览视图
     */
    protected void reportAppear() {
        // Binds the editor's preview to the player frame; getPlayerLayout also attaches this
        // activity as the frame's click listener. It runs again on return from the effects screen
        // before replaying.
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.videoView = getPlayerLayout();
        param.renderMode = 2;
        videoEditer.initWithPreview(param);
    }

    /**
     * 重新初始化预览并播放选中片段
     */
    protected void reportDisappear() {
        // Playback restarts on a freshly bound preview; onVideoInfoLoaded calls this right after
        // its own start call, so the first loop runs over the full range.
        reportAppear();
        // 开始播play
        playFromTime(cutStart, endTime);
    }


    /**
     * Set false whenever playback or a frame preview starts and true in onPreviewFinished.
     */
    public boolean previewFinished;

    /**
     * 预览指定时间的视频帧
     *
     * @param time 预览时间
     */
    public void previewAtTime(long time) {
        // isDestroyed exists only from API 17, so older versions rely on the isFinishing check
        // alone.
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
            if (isDestroyed()) {
                return;
            }
        }
        if (isFinishing()) {
            return;
        }
        // 暂停传时间直接预览
        pausePlayback();
        // Pausing first moves state 1 or 2 to 3 before it becomes 6; from any other state
        // pausePlayback does nothing.
        previewFinished = false;
        videoEditer.previewAtTime(time);
        VideoCoreLogUtil.i( "previewAtTime: onPreLine" + time);
        // State 6 lets stopPlayback still stop the editor later, while pausePlayback and
        // resumePlayback ignore it.
        previewTime = time;
        playState = 6;
        updatePlayState(playState);
    }


    /**
     * Set just before replaySegment when trim edges change, so the first progress value after the
     * jump is checked against cutStart; that first value clears it unless it counts as finished.
     */
    private boolean seekPending;

    /**
     * 视频 PTS
     *
     * @param presentationTimeMs 时间
     */
    @Override
    public void onProgress(int presentationTimeMs) {
        // If the first position after a jump lies more than 2000 ms past cutStart, it is treated
        // as the end of the segment. Example: cutStart 5000 and a first position of 8000 exceed
        // 7000, so onPreviewFinished runs and, while playing, restarts at cutStart; the flag stays
        // set, so the next value is checked again.
        if (seekPending) {
            if (presentationTimeMs > cutStart + 2000) {
                onPreviewFinished();
                return;
            }
            seekPending = false;
        }
        // 更新预览头的位置
        if (presentationTimeMs > segmentStart) {
            // Reached only for positions after segmentStart; anything at or before it neither
            // moves the playhead nor ends the loop. Example: segment 3000 to 10000, a position of
            // 10040 ends it and 6500 moves the playhead.
            if (presentationTimeMs > endTime) {
                onPreviewFinished();
                return;
            }
            // 更新视频预览头
            editView.onVideoProgress(presentationTimeMs);
        }
    }

    @Override
    public void onPreviewFinished() {
        // In any state other than 1 or 2 only previewFinished changes and nothing is restarted.
        VideoCoreLogUtil.d("---------------onPreviewFinished-----------------");
        previewFinished = true;
        // Only the playing or resumed states loop, and the loop restarts from cutStart, not from
        // segmentStart.
        if (playState == 1 || playState == 2) {
            VideoCoreLogUtil.i( "onVideoPreProgress: onPreviewFinishedWrapper");
            stopPlayback();
            playFromTime(cutStart , endTime );
        }
    }

    /**
     * 重新播片段
     */
    public void replaySegment() {
        // Stops only if the state is 1, 2, 3 or 6, then always starts cutStart to endTime and
        // leaves the state at 1.
        stopPlayback();
        playFromTime(cutStart, endTime);
    }

    /**
     * 片段播放时间
     */
    private long segmentStart, segmentEnd;

    /**
     * 从片段start播放到end时间
     *
     * @param start 片段开始
     * @param end   片段结束
     */
    public final void playFromTime(long start, long end) {
        // Without an editor nothing changes, so playState and the segment fields keep their
        // previous values.
        if (videoEditer == null) {
            return;
        }
        videoEditer.startPlayFromTime(start, end);
        playState = 1;
        previewFinished = false;
        segmentStart = start;
        // segmentEnd is capped at the selected end: a request for 2000 to 12000 with endTime 10000
        // stores 10000, while the editor still receives 12000. segmentStart is what onProgress
        // compares against and what the play button restarts from.
        segmentEnd = Math.min(end, endTime);
        updatePlayState(playState);
    }


    /**
     * 从暂停恢复播放
     */
    public final void resumePlayback() {
        // Only state 3 resumes; any other state, including 0 before loading, leaves the editor
        // untouched.
        if (playState == 3) {
            videoEditer.resumePlay();
            playState = 2;
            updatePlayState(playState);
        }
    }

    /**
     * 暂停播放
     */
    public final void pausePlayback() {
        if (videoEditer == null) {
            return;
        }
        // Only states 1 and 2 pause, so a second pause, or a pause during a frame preview in state
        // 6, does nothing.
        if (playState == 2 || playState == 1) {
            videoEditer.pausePlay();
            playState = 3;
            updatePlayState(playState);
        }
    }

    /**
     * 停止播放
     */
    public final void stopPlayback() {
        if (videoEditer == null) {
            return;
        }
        // States 0 and 4 are skipped, so stopping twice calls the editor once.
        if (playState == 2 || playState == 1 || playState == 6 || playState == 3) {
            videoEditer.stopPlay();
            playState = 4;
            updatePlayState(playState);
        }
    }

    /**
     * 获取播放器布局并设置点击监听
     */
    public FrameLayout getPlayerLayout() {
        // Each call sets the click listener on the same frame again; taps on it reach onClick,
        // which pauses playback.
        FrameLayout playerlayout = findViewById(R.id.layout_palyer);
        playerlayout.setOnClickListener(this);
        return playerlayout;
    }

    /**
     * 根据播放状态更新界面
     *
     * @param playState 播放状态
     */
    public void updatePlayState(int playState) {
        VideoCoreLogUtil.i("onScrolled: playState:" + playState);
        // Only states 1 and 2 change the UI, hiding the play button; only a tap on the player
        // frame in onClick shows it again.
        switch (playState) {
            case 2:
            case 1:
                pausePlayButton.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * 初始化所有控件
     */
    private void bindViews() {
        backButton = findViewById(R.id.btn_back);
        completeButton = findViewById(R.id.btn_complete);
        rotateButton = findViewById(R.id.btn_rotate);
        durationText = findViewById(R.id.tv_choose_duration);

        // The trim view stays hidden until onVideoInfoLoaded gives it the duration and makes it
        // visible.
        editView = findViewById(R.id.video_edit_view);
        editView.setCutChangeListener(mCutChangeListener);
        editView.setVisibility(View.GONE);

        pausePlayButton = findViewById(R.id.pause_play);
        pausePlayButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        // The bottom area gets this listener too, but its id matches no branch in onClick, so taps
        // there do nothing.
        findViewById(R.id.bottom_layout).setOnClickListener(this);
    }

    /**
     * Receives trim-bar events: bOpenNow on touch down pauses, onChangeProgressTimeMs shows single
     * frames while dragging, and onCutChanged applies the new range and decides where playback
     * resumes.
     */
    private Edit.CutChangeListener mCutChangeListener = new Edit.CutChangeListener() {

        @Override
        public void onCutChanged(long startTime, long endTime,
                      Edit.CutChangeType type, long restartPlayTime) {
            // This must be computed before cutStart and endTime are overwritten below, otherwise
            // it would always be false.
            boolean hasChange = (startTime != cutStart || endTime != TxVideoCutterActivity.this.endTime);
            VideoCoreLogUtil.i("onScrolled: mCurrentScroll:"
                            + ", startTime:" + startTime + "__endTime:" + endTime + "__type:" + type
                            + "___restartPlayTime:" + restartPlayTime + "__hasChange:" + hasChange);
            // The range fields, the duration text and the manager's range are all updated before
            // branching, so every change type leaves them matching the bar.
            cutStart = startTime;
            TxVideoCutterActivity.this.endTime = endTime;
            segmentStart = cutStart;
            segmentEnd = TxVideoCutterActivity.this.endTime;
            updateDurationText(endTime - startTime);
            VideoEditManager.getInstance().setCutRange(cutStart, TxVideoCutterActivity.this.endTime);
            // With moved edges, playback restarts from the new cutStart; if the range is
            // unchanged, it plays from restartPlayTime to endTime.
            if (type == Edit.CutChangeType.TYPE_CHANGE_TIME) { // 修改裁剪信息
                if (hasChange) {
                    // 继续播放
                    VideoCoreLogUtil.i( "onVideoPreProgress: startTime:" + startTime
                                    + "__endTime:" + endTime);
                    // This is set before replaySegment so that the first progress value after the
                    // jump is checked in onProgress.
                    seekPending = true;
                    replaySegment();
                } else { // 松手回调,从指定时间开始播
                    stopPlayback();
                    playFromTime(restartPlayTime, TxVideoCutterActivity.this.endTime);
                }
                // Any range edit clears the flag set by tapping the player, so a later
                // TYPE_RESTART_PLAY restarts playback again.
                touchingPlayer = false;
            } else if (type == Edit.CutChangeType.TYPE_RESTART_PLAY) { // 切换当前选中时间段
                // While the user has paused by tapping the player, the new position is only stored
                // in segmentStart and the play button later starts from it; otherwise playback
                // restarts there at once.
                if (touchingPlayer) {
                    segmentStart = restartPlayTime;
                } else {
                    VideoCoreLogUtil.i("onPreLine: up __restartPlayTime:" + restartPlayTime);
                    stopPlayback();
                    playFromTime(restartPlayTime, TxVideoCutterActivity.this.endTime);
                }
            }
            // This pairs with startCutChange in bOpenNow and runs for every change type,
            // including ones not handled above.
            VideoEditManager.getInstance().endCutChange();
        }

        @Override
        public void jumpToStatTime(long previewTime) {
            // The parameter shadows the previewTime field, which is left unchanged; the value only
            // refreshes the duration text, clamped as usual.
            updateDurationText(previewTime);
        }

        /**
         * 按下裁剪控件时暂停播放
         */
        @Override
        public void bOpenNow(boolean touchType) {
            VideoEditManager.getInstance().startCutChange();
            VideoCoreLogUtil.i( "mCutChangeListener, onCutChangeKeyDown, stopPlay()");
            // Pausing moves state 1 or 2 to 3; the onChangeProgressTimeMs calls that follow during
            // a drag then switch it to 6 for frame previews.
            pausePlayback();
        }

        @Override
        public void onChangeProgressTimeMs(long previewTime) {
            VideoCoreLogUtil.i( "mCutChangeListener, onCutChangeMove, previewAtTime()" + previewTime);
            // Each drag step pauses if needed and shows the frame at that time, leaving the state
            // at 6.
            previewAtTime(previewTime);
        }
    };

    /**
     * 加载视频信息
     */
    private Thread      loadThread;
    /**
     * Created in onCreate and used by LoadVideoTask to post results back; onDestroy empties its
     * queue and clears its weak reference.
     */
    private CutterHandler handler;

    /**
     * Holds the activity weakly so a queued message does not keep it reachable; each message
     * checks the reference first and is dropped if it is gone.
     */
    private static class CutterHandler extends Handler {
        /**
         * MSG_VIDEO_INFO carries the metadata in obj; MSG_ERROR has no payload.
         */
        static final int MSG_VIDEO_INFO = 0;
        static final int MSG_ERROR      = -1;

        private WeakReference<TxVideoCutterActivity> activityRef;

        CutterHandler(TxVideoCutterActivity activity) {
            activityRef = new WeakReference<TxVideoCutterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TxVideoCutterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ERROR:
                    // On failure the spinner is dismissed and a dialog is shown whose button
                    // finishes the activity, again through the weak reference, so the button does
                    // nothing once that reference is cleared.
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                    }
                    DialogUtils.show(activity, activity.getResources().getString(R.string.tc_video_cutter_activity_video_main_handler_edit_failed),
                            activity.getResources().getString(R.string.tc_video_preprocess_activity_does_not_support_android_version_below_4_3), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TxVideoCutterActivity current = activityRef.get();
                                    if (current != null) {
                                        current.finish();
                                    }
                                }
                            });
                    break;
                case MSG_VIDEO_INFO:
                    // The load task stored this same info object in the manager before sending the
                    // message.
                    activity.onVideoInfoLoaded((TXVideoEditConstants.TXVideoInfo) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 视频信息加载Task
     */
    private static class LoadVideoTask implements Runnable {
        private WeakReference<TxVideoCutterActivity> activityRef;

        LoadVideoTask(TxVideoCutterActivity activity) {
            activityRef = new WeakReference<TxVideoCutterActivity>(activity);
        }

        @Override
        public void run() {
            // The reference is read again below, and the second null check covers the activity
            // being collected between the two reads.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            TxVideoCutterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // This runs on the load thread. A null result is reported as MSG_ERROR.
            TXVideoEditConstants.TXVideoInfo videoInfo = TXVideoInfoReader.getInstance().getVideoFileInfo(activity.videoPath);
            if (null == videoInfo) {
                activity.handler.sendEmptyMessage(CutterHandler.MSG_ERROR);
            } else {
                // Original file properties go to the event tracker before the info is stored;
                // duration is reported in whole seconds, so 75500 ms becomes 75.
                EventTracker.putProperty("vOriginalInfoFps", String.valueOf(videoInfo.fps));
                EventTracker.putProperty("vOriginalInfoBitrate", String.valueOf(videoInfo.bitrate));
                EventTracker.putProperty("vOriginalInfoSize", String.valueOf(videoInfo.fileSize));
                EventTracker.putProperty("vOriginalInfoDuration", String.valueOf(videoInfo.duration / 1000));
                EventTracker.putProperty("vOriginalInfoWidth", String.valueOf(videoInfo.width));
                EventTracker.putProperty("vOriginalInfoHeight", String.valueOf(videoInfo.height));
                EventTracker.putProperty("vOriginalInfoAudioSampleRate", String.valueOf(videoInfo.audioSampleRate));
                // Stored on the load thread before the message is sent, so the manager already
                // holds the info when onVideoInfoLoaded runs on the main thread.
                VideoEditManager.getInstance().setVideoInfo(videoInfo);
                Message msg = Message.obtain();
                msg.what = CutterHandler.MSG_VIDEO_INFO;
                msg.obj = videoInfo;
                // activity.handler is assigned in onCreate before this thread is started.
                activity.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs on the main thread once metadata exists; it sets up the trim view, thumbnails, preview,
     * range, bitrate and playback, then reports the load time.
     */
    private void onVideoInfoLoaded(TXVideoEditConstants.TXVideoInfo videoInfo) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        videoEditManager.addPreviewListener(this);
        // The trim view gets the full duration, the upload limit in ms and a thumbnail count
        // computed from whole seconds; a 75500 ms file passes 75 to calcThumbnailCount.
        editView.setVideoData(videoInfo.duration, TxVideoConfig.getInstance().getCoreBuilder().getMaxUploadVideoLength() * 1000,
                VideoEditManager.getInstance().calcThumbnailCount((int) (videoInfo.duration / 1000)));
        // 获取缩略图
        thumbCount = editView.getThumbnailCount();
        // Requests one thumbnail per slot the trim view reports; they arrive through
        // thumbnailListener.
        videoEditer.getThumbnail(thumbCount, 100, 100, true, thumbnailListener);
        // 界面预览
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.renderMode = 2;
        param.videoView = getPlayerLayout();
        videoEditer.initWithPreview(param);
        // 初始化时间
        cutStart = 0;
        // The local range starts as the whole file while the manager's range is capped at the
        // upload limit: a 75000 ms file with a 60 s limit gives endTime 75000 but a manager range
        // of 0 to 60000.
        endTime = videoInfo.duration;
        // Rotation resets to 0 together with the editor's render rotation.
        rotation = 0;
        videoEditer.setRenderRotation(0);

        // 设置视频压缩码率
        videoEditer.setVideoBitrate(VideoEditManager.getInstance().getRecommendBitrate(videoInfo.duration / 1000));
        // 设置剪裁起始和结束之间
        VideoEditManager.getInstance().setCutRange(0, Math.min(videoInfo.duration, TxVideoConfig.getInstance().getCoreBuilder().getMaxUploadVideoLength() * 1000));
        // 开始播片
        videoEditer.startPlayFromTime(0, videoInfo.duration);
        // The state is set to 1 by hand because the editor is started directly rather than through
        // playFromTime, so segmentStart and segmentEnd are not touched here.
        playState = 1;
        // The text is clamped, so the same 75000 ms file with a 60 s limit shows 60 s even though
        // endTime is 75000.
        updateDurationText(videoInfo.duration);
        // This re-initialises the preview and restarts playback over cutStart to endTime, which
        // at this point is 0 to the full duration.
        reportDisappear();
        // The trim view becomes visible only after all setup, and the load time in ms is then
        // tracked with result code 0.
        editView.setVisibility(View.VISIBLE);
        long loadEndTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("duration", loadEndTime - loadStartTime);
        params.put("videoProcessResult", "0");
        EventTracker.trackEventWithParams("listSuccessLoadVideo", params);
    }

    /**
     * Slot count read from the trim view in onVideoInfoLoaded and passed to getThumbnail.
     */
    private int                                      thumbCount;
    /**
     * Each thumbnail is stored in the manager on the callback's thread, then the view update goes
     * through runOnUiThread, which runs it at once if already on the main thread and posts it
     * otherwise.
     */
    private TXVideoEditer.TXThumbnailListener thumbnailListener = new TXVideoEditer.TXThumbnailListener() {
        @Override
        public void onThumbnail(final int index, final long timeMs, final Bitmap bitmap) {
            VideoCoreLogUtil.i("onThumbnail index：" + index + ",timeMs:" + timeMs);
            VideoEditManager.getInstance().addThumbnail(timeMs, bitmap);
            TxVideoCutterActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editView.updateThumbnail(index, timeMs, bitmap);
                }
            });
        }
    };

    /**
     * 保存裁剪区间并进入特效编辑页
     */
    private void saveAndNext() {
        // Playback stops first, then the same range goes to the tracker, the manager and the
        // editor before the effects screen opens.
        EventTracker.trackEvent("cutterSave");
        stopPlayback();
        Map<String, String> reportMap = new HashMap<String, String>(1);
        reportMap.put("duration", endTime - cutStart + "");
        EventTracker.trackPageEvent("encode_success", "video_clip", reportMap);
        VideoEditManager.getInstance().setCutRange(cutStart, endTime);
        VideoCoreLogUtil.i("cutter: start " + cutStart + "__end:" + endTime);
        TXVideoEditConstants.TXVideoInfo info = videoEditManager.getVideoInfo();
        // The shared video info is changed in place to the cut length: cutStart 2000 and endTime
        // 17000 give 15000.
        info.duration = endTime  - cutStart;
        videoEditer.setCutFromTime(cutStart, endTime);
        // If opening the next screen throws, the error is printed and the cutter stays open with
        // playback stopped.
        try {
            startEffectActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startEffectActivity() {
        VideoCoreLogUtil.d("cutter to edit Activity");
        // Forwards the path and the two intent values unchanged; onActivityResult reacts to the
        // result code alone and does not check request code 1000.
        Intent intent = new Intent(TxVideoCutterActivity.this, TxVideoEffectActivity.class);
        intent.putExtra("resolution", resolution);
        intent.putExtra("type", videoType);
        intent.putExtra("key_video_editer_path", videoPath);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel binds the preview to the player frame again and loops the saved range; OK passes
        // the result and data up and closes this screen; any other code does nothing.
        if (resultCode == RESULT_CANCELED) {
            reportAppear();
            replaySegment();
        } else if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The editor is stopped directly, so playState keeps its old value, and the page type is
        // set after the default back handling.
        super.onBackPressed();
        setPageType("back");
        if (videoEditer != null) {
            videoEditer.stopPlay();
        }
    }

    private boolean touchingPlayer;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            // finish is called after onBackPressed, so the screen closes even if the default back
            // handling did not close it.
            onBackPressed();
            finish();
        } else if (id == R.id.btn_complete) {
            setPageType("push");
            saveAndNext();
        } else if (id == R.id.btn_rotate) {
            // Each tap adds 90 degrees and only the value modulo 360 is applied, so four taps from
            // 0 give 360 and apply 0.
            rotation += 90;
            VideoEditManager.getInstance().setRotation(rotation % 360);
            videoEditer.setRenderRotation((rotation % 360));
        } else if (id == R.id.pause_play) {
            // In state 3 this resumes where it paused; in any other state it restarts from
            // segmentStart to endTime, which may be a position stored by TYPE_RESTART_PLAY while
            // the player was tapped.
            touchingPlayer = false;
            if (playState == 3) {
                resumePlayback();
            } else {
                stopPlayback();
                playFromTime(segmentStart, endTime);
            }
        } else if (id == R.id.layout_palyer) {
            // Tapping the video pauses it, shows the play button, and sets touchingPlayer so that
            // trim-bar restarts only record their position.
            touchingPlayer = true;
            pausePlayButton.setVisibility(View.VISIBLE);
            pausePlayback();
        }
    }

    @Override
    public String getPageName() {
        return "cutter";
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish call, including those from the back button, the error dialog and
        // onActivityResult, passes through here and also notifies ActivityStore.
        ActivityStore.detectAppTask(this);
    }

    public boolean isLoadingComplete() {
        return false;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // startEffectActivity's two-argument call reaches this overload, so opening the effects
        // screen is recorded after it starts; startActivityIfNeeded below records before starting
        // instead.
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
