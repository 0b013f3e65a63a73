/*
 * Shows a video trimming screen: it loads the path from the intent into the shared VideoEditor2
 * instance and waits behind a non-cancelable spinner for the ready callback. Once ready, the user
 * drags a start/end range on TxVideoEditView while the player loops that range. Edit view
 * callbacks update startTime and endTime and drive play, pause, seek and restart through the
 * playState integer, which startPlay, pausePlay, stopPlay, resumePlay and previewAtTime each set.
 * Submitting hands the range to the editor with setTrimRange and opens VideoEffectActivity. A
 * cancelled result resumes trimming, and an OK result is passed back to the caller before this
 * screen finishes.
 */
package com.jalnelix.android.lib.media.video.ui.edit.cutter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.media.base.ui.widget.CreateTopToolBar;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.utils.VideoReportUtil;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.video.R;
import com.jalnelix.android.lib.media.video.common.ugccommon.UgcDialogs;
import com.jalnelix.android.lib.media.video.ui.BaseVideoActivity;
import com.jalnelix.android.lib.media.video.ui.edit.VideoEffectActivity;
import com.jalnelix.android.lib.media.video.ui.edit.cutter.view.Edit;
import com.jalnelix.android.lib.media.video.ui.edit.cutter.view.TxVideoEditView;
import com.vidan.android.navtomain.ActivityStore;

import java.util.HashMap;
import java.util.Map;

import melrelor.editor.EditSession;
import melrelor.editor.VideoEditor2;
import melrelor.util.TimeFormatter;

public class VideoCutterActivity extends BaseVideoActivity implements View.OnClickListener, VideoEditor2.ReadyListener, VideoEditor2.PreviewListener {
    /**
     * End of the selected range in milliseconds. initEditor sets it from the player duration and
     * onCutChanged sets it from the edit view. Every loop uses it as its stop point.
     */
    protected long endTime;

    protected long startTime;
    private String businessScope;
    private VideoEditor2 player;

    /**
     * startPlay sets 1, resumePlay 2, pausePlay 3, stopPlay 4 and previewAtTime 6. The value is 0
     * before any of them runs, so stopPlay and pausePlay do nothing until then.
     */
    private int playState = 0;

    private ImageView pauseButton;
    /**
     * Kept in 90..360 rather than 0..270 so the rotate click can step down by 90 and wrap at 0.
     * The player gets rotation % 360.
     */
    private int rotation = 360;

    private TextView durationText;
    private TxVideoEditView editView;
    private CreateTopToolBar topToolBar;
    private String videoPath;
    private FrameLayout playerLayout;
    private ProgressDialog loadingDialog;
    /**
     * Set by a tap on the pause button or the player area, and cleared by a time change from the
     * edit view. While it is set, TYPE_RESTART_PLAY callbacks are ignored.
     */
    private boolean manualPause;

    private Edit.CutChangeListener cutChangeListener = new Edit.CutChangeListener() {
        @Override
        public void onChangeProgressTimeMs(long progress) {
            // Scrubbing the edit view seeks the preview to the dragged time through previewAtTime,
            // which pauses first and sets state 6.
            previewAtTime(progress);
        }

        @Override
        public void bOpenNow(boolean show) {
            pausePlay();
        }

        @Override
        public void onCutChanged(long newStartTimeMs, long newEndtimeMs, Edit.CutChangeType type, long progressTime) {
            // Compared before the fields are overwritten. A callback that reports the same range
            // only moves the play position.
            boolean changed = !(newStartTimeMs == startTime && newEndtimeMs == endTime);
            startTime = newStartTimeMs;
            endTime = newEndtimeMs;
            // The label shows the new range length; for example, start 2000 and end 12000 format a
            // duration of 10000.
            durationText.setText(getResources().getString(R.string.wdv_cutter_picked) + TimeFormatter.formatDuration(endTime - startTime) + "秒");
            if (type == Edit.CutChangeType.TYPE_CHANGE_TIME) {
                // 时间改变了重新播放
                if (changed) {
                    // A new range restarts from the new startTime. An unchanged range instead
                    // plays from the reported progressTime to endTime.
                    restartPlay();
                } else {
                    // 拖动 要判断暂停
                    stopPlay();
                    startPlay(progressTime, endTime);
                }
                // A time change from the edit view overrides an earlier manual pause.
                manualPause = false;
            } else if (type == Edit.CutChangeType.TYPE_RESTART_PLAY) {
                // 没有手动暂停
                if (manualPause) {
                    // The user paused by hand, so an automatic restart request must not start
                    // playback again.
                    return;
                }
                stopPlay();
                startPlay(progressTime, endTime);
            }
        }

        @Override
        public void jumpToStatTime(long progress) {
            // Shows the reported progress value as the label duration without changing startTime
            // or endTime.
            durationText.setText(getResources().getString(R.string.wdv_cutter_picked) + TimeFormatter.formatDuration(progress) + "秒");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and before the content view is inflated.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdv_activity_video_cutter);
        videoPath = getIntent().getStringExtra("key_video_editer_path");
        // Without a path there is nothing to load. The user sees the error, the caller gets result
        // code -2 with the message, and onCreate returns before the player or any view is set up.
        if (TextUtils.isEmpty(videoPath)) {
            String err = getResources().getString(R.string.wdv_tc_video_cutter_activity_oncreate_an_unknown_error_occurred_the_path_cannot_be_empty);
            Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
            sendResult(-2, err);
            finish();
            return;
        }
        businessScope = getIntent().getStringExtra("business_scope");
        // A new report session starts only when the shared editor is not already ready. A ready
        // editor keeps the current session.
        if (!VideoEditor2.getInstance().isReady()) {
            VideoReportUtil.initSession();
        }
        VideoReportUtil.onWorkStart();
        initViews();
        player = VideoEditor2.getInstance();
        // The preview listener is added here and removed only in onDestroy. The ready listener
        // instead follows onResume and onPause.
        player.addPreviewListener(this);
        // The load result arrives through readySuccess or readyFail, via the ready listener
        // registered in onResume. Only readySuccess fills the range and thumbnails.
        player.initEngine(videoPath);
        player.setPlaybackRate(1);

        loadingDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage("正在加载中，请稍等...");
        // Non-cancelable. It is dismissed in initEditor, after readySuccess, or in readyFail.
        loadingDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the loop from startTime each time the screen returns to the foreground. Before
        // initEditor has run, startTime and endTime are still 0.
        restartPlay();
        // Clears stickers, overlays and story-board models each time this screen resumes, so the
        // editor holds none when the user comes back to trim.
        reportPageDisappear();
        player.addReadyListener(this);

        editView.setCutChangeListener(cutChangeListener);
    }

    private void reportPageDisappear() {
        MediaStoryBoard.getInstance().recycleStickers();
        VideoEditor2.getInstance().setOverlays(null);
        VideoEditor2.getInstance().setStickers(null);
        MediaStoryBoard.getInstance().clearModels();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback and detaches the cut listener and the ready listener, so edit view drags
        // and ready callbacks do not act on the player while the screen is paused.
        stopPlay();
        editView.setCutChangeListener(null);
        VideoEditor2.getInstance().removeReadyListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        VideoReportUtil.trackPage("video_cutter", "cutterPageAppear");
    }

    @Override
    protected void onStop() {
        super.onStop();
        VideoReportUtil.trackPage("video_cutter", "recordPageDisappear");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoEditor2.getInstance().removePreviewListener(this);
        // Works on VideoEditor2.getInstance() rather than the player field, because onCreate may
        // have returned before setting that field.
        VideoEditor2.getInstance().release();
    }

    protected void reportPageAppear() {
        // Attaches the player output to playerLayout before starting the loop of the selected
        // range.
        player.setCoverView(playerLayout);
        startPlay(startTime, endTime);
    }

    public void previewAtTime(long timeMs) {
        // Ignored while finishing, so no seek reaches the player that onDestroy releases.
        if (isFinishing()) {
            return;
        }
        pausePlay();
        player.seekTo(timeMs);
        // State 6 still lets a later stopPlay run. onPreviewFinished will not loop again until
        // startPlay sets 1.
        playState = 6;
        notifyPlayStateChange(playState);
    }

    @Override
    public void onPreviewProgress(int progressTimeMs) {
        // Progress at or before startTime is ignored, and progress past endTime counts as the end
        // of the range. With a range of 2000 to 8000, a report of 8100 restarts the loop.
        if (progressTimeMs <= startTime)
            return;
        if (progressTimeMs > endTime) {
            onPreviewFinished();
            return;
        }
        editView.onVideoProgress(progressTimeMs);
    }

    @Override
    public void onPreviewFinished() {
        // 如果是播放状态，循环播放片段
        if (playState == 1 || playState == 2) {
            startPlay(startTime, endTime);
        }
    }

    public void restartPlay() {
        stopPlay();
        startPlay(startTime, endTime);
    }

    public final void startPlay(long startTimeMs, long endTimeMs) {
        // startTimeMs may lie inside the range, such as a drag position, rather than at startTime.
        player.playRange(startTimeMs, endTimeMs);
        playState = 1;
        notifyPlayStateChange(playState);
    }

    public final void resumePlay() {
        // Acts only after pausePlay has set state 3. It moves to state 2, which onPreviewFinished
        // and pausePlay treat like state 1.
        if (playState == 3) {
            player.stopPreview();
            playState = 2;
            notifyPlayStateChange(playState);
        }
    }

    public final void pausePlay() {
        if (playState == 2 || playState == 1) {
            player.pauseEngine();
            playState = 3;
            notifyPlayStateChange(playState);
        }
    }

    public final void stopPlay() {
        // Acts on any state except 0 and 4, so repeated stopPlay calls reach the engine only once.
        if (playState == 2 || playState == 1 || playState == 6 || playState == 3) {
            player.resumeEngine();
            playState = 4;
            notifyPlayStateChange(playState);
        }
    }

    public void notifyPlayStateChange(int playState) {
        // Only hides the pause button. It becomes visible only through a tap on the player area in
        // onClick.
        if (playState == 2 || playState == 1) {
            pauseButton.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        topToolBar = findViewById(R.id.video_cutter_top_tool_bar);
        topToolBar.setLeftViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        topToolBar.setRightViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWithDelay();
            }
        });

        // 视频时间
        durationText = findViewById(R.id.tv_choose_duration);
        // 编辑页控件
        editView = findViewById(R.id.video_edit_view);
        // Hidden until initEditor has video data to show.
        editView.setVisibility(View.GONE);
        // 暂停播放
        pauseButton = findViewById(R.id.pause_play);
        pauseButton.setOnClickListener(this);
        playerLayout = findViewById(R.id.layout_palyer);
        playerLayout.setOnClickListener(this);
        findViewById(R.id.bottom_layout).setOnClickListener(this);
    }

    private void initEditor() {
        // 初始化编辑器控件
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The second argument, getBitrate() times 1000, is the same cap used for endTime below.
        editView.setVideoData(player.getDuration(), EditSession.getInstance().getBitrate() * 1000, player.getThumbnailCount());
        player.setThumbnailCallback(new VideoEditor2.ThumbnailFrameCallback() {
            @Override
            public void onFrame(int frameCount, final long timestampMs, Bitmap bitmap) {
                editView.updateThumbnail(frameCount, timestampMs, bitmap);
            }
        });
        startTime = 0;
        // The initial range starts at 0 and is capped; for example, a duration of 45000 with
        // getBitrate() of 15 gives min(45000, 15000) = 15000.
        endTime = Math.min(player.getDuration(), EditSession.getInstance().getBitrate() * 1000);
        // Resetting to 360 matches setRotation(0), so the first rotate click moves to 270.
        rotation = 360;

        player.setRotation(0);
        playState = 1;
        durationText.setText(getResources().getString(R.string.wdv_cutter_picked) + TimeFormatter.formatDuration(endTime - startTime) + "秒");
        // Starts looping 0..endTime on playerLayout. The edit view is made visible only
        // afterwards.
        reportPageAppear();
        editView.setVisibility(View.VISIBLE);
    }

    private void submitCut() {
        VideoReportUtil.trackEvent("cutterSave");
        // Stops the loop before the trim range goes to the editor and the next screen opens.
        stopPlay();

        Map<String, String> paramMap = new HashMap<>(1);
        paramMap.put("duration", "" + (endTime - startTime));

        // The trim range goes to the shared editor. The intent for VideoEffectActivity carries no
        // times.
        player.setTrimRange(startTime, endTime);
        goToEffectActivity();
    }

    private void goToEffectActivity() {
        Intent intent = new Intent(VideoCutterActivity.this, VideoEffectActivity.class);
        VideoAssetImpl videoAsset = (VideoAssetImpl) getIntent().getParcelableExtra("key_video_editer_assets");
        String createSameMt = getIntent().getStringExtra("create_same_mt");
        // Defaults to -1 when absent. It is forwarded only together with a non-empty
        // create_same_mt.
        long createSameId = getIntent().getLongExtra("create_same_id", -1L);
        if (!TextUtils.isEmpty(createSameMt)) {
            intent.putExtra("create_same_mt", createSameMt);
            intent.putExtra("create_same_id", createSameId);
        }
        if (!TextUtils.isEmpty(businessScope)) {
            intent.putExtra("business_scope", businessScope);
        }
        intent.putExtra("key_video_editer_assets", videoAsset);
        // Request code 1000. onActivityResult does not check it and acts on the result code alone.
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {// 从下一个页面返回裁减
            // The player output is attached to playerLayout again before the range loop restarts.
            // Result codes other than CANCELED and OK are ignored.
            player.setCoverView(playerLayout);
            restartPlay();
        } else if (resultCode == Activity.RESULT_OK) {
            // An OK result is forwarded to this screen's caller unchanged, then the screen closes.
            sendResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Records the exit as back and cancels the report work. submitWithDelay records the push
        // exit instead.
        setExitType("back");
        VideoReportUtil.onWorkCancel();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_rotate) {
            // Steps through 360, 270, 180, 90 and back to 360. The player gets rotation % 360, so
            // the fourth click sets 0.
            rotation -= 90;
            if (rotation == 0) {
                rotation = 360;
            }
            player.setRotation(rotation % 360);
        } else if (id == R.id.pause_play) {
            // From state 3 this resumes playback. From any other state it restarts the range from
            // startTime and sets manualPause, so later TYPE_RESTART_PLAY callbacks are ignored.
            if (playState == 3) {
                manualPause = false;
                resumePlay();
            } else {
                manualPause = true;
                stopPlay();
                startPlay(startTime, endTime);
            }
        } else if (id == R.id.layout_palyer) {
            manualPause = true;
            // Shows the pause button and pauses playback. The next startPlay or resumePlay hides
            // the button again through notifyPlayStateChange.
            pauseButton.setVisibility(View.VISIBLE);
            pausePlay();
        }
    }

    private void submitWithDelay() {
        // Disables the submit button for 2000 ms, so taps within that time do not submit again.
        topToolBar.setRightViewClickable(false);
        topToolBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (topToolBar != null) {
                    topToolBar.setRightViewClickable(true);
                }
            }
        }, 2000);
        setExitType("push");
        submitCut();
    }

    @Override
    public void readySuccess() {
        // The ready listener is registered only between onResume and onPause.
        initEditor();
    }

    @Override
    public void readyFail() {
        // The loading dialog is closed, and the button closes this screen, as the editor is not
        // ready.
        loadingDialog.dismiss();
        UgcDialogs.showTipDialog(this, getResources().getString(R.string.wdv_tc_video_cutter_activity_video_main_handler_edit_failed), getResources().getString(R.string.wdv_tc_video_preprocess_activity_does_not_support_android_version_below_4_3), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void finish() {
        // Every finish path, including those from onCreate, onActivityResult and readyFail, passes
        // through ActivityStore first.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public String pageName() {
        return "cutter";
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // goToEffectActivity calls the two-argument startActivityForResult, which reaches this
        // overload, so the effect screen is recorded with ActivityStore.
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the start is recorded before the super call, unlike the two overrides above.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
