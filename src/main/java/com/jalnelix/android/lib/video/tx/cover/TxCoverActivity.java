/*
 * Lets the user pick a cover moment from a trimmed clip, loops a short preview window there, then
 * generates, optionally watermarks and hands off the final video for upload. onCreate reads the
 * cut range and encode settings from the shared VideoEditManager and the intent, then starts a
 * looping preview on the shared TXVideoEditer. All playback calls go through the playState field,
 * whose guards decide which editor call is legal in each state. Pressing complete stops preview,
 * builds two VideoSettings (plain and watermark), renders watermark bitmaps on a background
 * AsyncTask if a builder is configured, and starts TaskManager, whose callback finishes the
 * activity.
 */
package com.jalnelix.android.lib.video.tx.cover;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.jalnelix.android.lib.video.base.VideoCoreBuilder;
import com.jalnelix.android.lib.video.base.bean.ExtraConfig;
import com.jalnelix.android.lib.video.base.bean.TailWaterMarkBean;
import com.jalnelix.android.lib.video.base.bean.WaterMarkBean;
import com.jalnelix.android.lib.video.base.localcache.LocalFileCacheUtil;
import com.jalnelix.android.lib.video.base.util.CacheUtils;
import com.jalnelix.android.lib.video.base.util.DisplayUtils;
import com.jalnelix.android.lib.video.base.util.EventTracker;
import com.jalnelix.android.lib.video.base.util.FileUtils;
import com.jalnelix.android.lib.video.base.util.VideoCoreLogUtil;
import com.jalnelix.android.lib.video.tx.R;
import com.jalnelix.android.lib.video.tx.app.TxVideoConfig;
import com.jalnelix.android.lib.video.tx.app.VideoLifeCycleActivity;
import com.jalnelix.android.lib.video.tx.common.utils.DensityUtil;
import com.jalnelix.android.lib.video.tx.common.utils.ProgressDialogUtils;
import com.jalnelix.android.lib.media.video.ui.cover.view.CoverSelectView;
import com.jalnelix.android.lib.video.tx.edit.VideoEditManager;
import com.vidan.android.navtomain.ActivityStore;

import framework.upload.TaskManager;
import framework.upload.UploadListener;
import framework.upload.VideoSettings;
import framework.watermark.PositionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TxCoverActivity extends VideoLifeCycleActivity implements View.OnClickListener, VideoEditManager.PreviewListener {

    /**
     * Shared editor owned by VideoEditManager; every preview, pause, seek and generate call in
     * this screen goes to it.
     */
    private TXVideoEditer videoEditer;
    private FrameLayout previewContainer;//预览控件父容器

    /**
     * Holds one of the STATE_ values below; each playback method checks it before calling the
     * editor and then sets it, so the editor never gets a pause or resume out of order.
     */
    private int playState = STATE_NONE;
    //初始状态
    private static final int STATE_NONE = 0;
    //当前正在播放
    private static final int STATE_RUNNING = 1;
    //当前正在预览某一时刻的画面
    private static final int STATE_PREVIEWING = 6;
    //当前播放暂停
    private static final int STATE_PAUSE = 3;
    //当前播放结束
    private static final int STATE_STOP = 4;
    /**
     * Set only by generateVideo; onGenerateComplete and cancelGeneration return it to STATE_NONE,
     * and onPause cancels generation only while it holds.
     */
    private static final int STATE_GENERATING = 8;
    private static final int STATE_RESUME = 2;

    private long previewTime; // 当前预览的时间
    private long playStartTime; // 播放开始时间
    /**
     * startPlay clamps this to cutEndTime, so a cover window that runs past the cut still stops at
     * the cut end.
     */
    private long playEndTime; // 播放结束时间
    /**
     * Read from the intent and passed to both VideoSettings built in generateVideo; -1 when the
     * caller sends none.
     */
    private int resolution = -1; // 压制的分辨率
    /**
     * A value of 0 leaves the editor's own bitrate untouched, since generateVideo only calls
     * setVideoBitrate for non-zero values.
     */
    private int videoBitrate; // 压制的码率
    private int videoType; //视频类型，录制或者本地还是其他类型
    /**
     * Set only in onUploadSucceeded when the result carries video info; onDestroy releases
     * TaskManager only when this is true.
     */
    private boolean generateSucceeded; //标记视频是否上传成功
    private String videoPath; //需要编辑的视频地址
    private View backButton;
    private View completeButton;
    private CoverSelectView coverSelectView;
    private VideoEditManager editManager;
    private TextView coverNoticeText;

    // 原始视频剪切的区域
    private long cutStartTime;
    private long cutEndTime;
    /**
     * Milliseconds; falls back to the full video duration when the stored cut is empty.
     */
    private long cutDuration; // 需要剪切的视频时长
    /**
     * Shared by generation progress, upload messages and the final callback, which all update or
     * dismiss the same dialog.
     */
    private ProgressDialog progressDialog;

    //水印任务添加
    AsyncTask<Void, Integer, Map<String, Bitmap>> waterMarkTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and requestWindowFeature are applied before super.onCreate and
        // setContentView, because the no-title feature cannot be requested once content is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_cover);
        editManager = VideoEditManager.getInstance();
        // Registered before the validity check, so even an early finish still reaches onDestroy,
        // which removes the listener.
        editManager.addPreviewListener(this);
        videoEditer = editManager.getVideoEditer();

        // Without an editor or video info there is nothing to preview or generate, so the screen
        // closes at once.
        if (videoEditer == null || editManager.getVideoInfo() == null) {
            Toast.makeText(TxCoverActivity.this, getResources().getString(R.string.tc_video_effect_activity_status_is_abnormal_finish_editing), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        cutStartTime = editManager.getCutStartTime();
        cutEndTime = editManager.getCutEndTime();
        // For a cut of 2000 to 9000 ms, cutDuration is 7000. When start equals end, for example 0
        // and 0 on a 15000 ms video, cutDuration and cutEndTime both become 15000 while
        // cutStartTime keeps its value.
        if (cutEndTime - cutStartTime != 0) {
            cutDuration = cutEndTime - cutStartTime;
        } else {
            cutDuration = editManager.getVideoInfo().duration;
            cutEndTime = cutDuration;
        }
        playStartTime = cutStartTime;
        playEndTime = cutEndTime;

        // Limits the editor to the cut range and mutes the preview; generateVideo restores volume
        // to 1 before encoding.
        videoEditer.setCutFromTime(playStartTime, playEndTime);
        videoEditer.setVideoVolume(0);

        resolution = getIntent().getIntExtra("resolution", -1);
        // The fallback bitrate is recommended from the cut length in whole seconds, e.g. 7000 ms
        // gives 7.
        videoBitrate = getIntent().getIntExtra("record_config_bite_rate",
                VideoEditManager.getInstance().getRecommendBitrate(cutDuration / 1000));

        VideoCoreLogUtil.e("editor the audio bitrate is " + VideoEditManager.getInstance().getAudioBitrate() + "  the origin video bitrate is " + VideoEditManager.getInstance().getVideoInfo().bitrate
                + "  the recommend video bitrate is " + VideoEditManager.getInstance().getRecommendBitrate(cutDuration / 1000));
        // A type of 3 later deletes the source file after saving and reports video_from as "2";
        // other values report "1".
        videoType = getIntent().getIntExtra("type", 0x04);
        videoPath = getIntent().getStringExtra("key_video_editer_path");

        // Order matters: initViews finds previewContainer, which startPreview hands to the editor
        // as its render view.
        initViews();
        initCoverSelectView();
        startPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forcing resume means a running preview is left playing, a paused one resumes, a
        // previewed frame continues from previewTime, and a stopped or fresh state starts the cut
        // range.
        togglePlay(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the screen leaves the foreground, and an in-progress generation
        // is cancelled rather than left running in the background.
        reportDisappear();
        if (playState == STATE_GENERATING) {
            cancelGeneration();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoEditManager.getInstance().removePreviewListener(this);
        try {
            // Only a still-running watermark task is cancelled; any exception here is logged and
            // ignored.
            if (waterMarkTask.getStatus() == AsyncTask.Status.RUNNING) {
                waterMarkTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // TaskManager is released only after a successful upload; otherwise it is left as is.
        if (generateSucceeded) {
            TaskManager.getInstance().release();
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        completeButton = findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(this);
        coverSelectView = findViewById(R.id.cover_select_view);
        previewContainer = findViewById(R.id.editer_fl_video);
        // Built once here and reused for every generation run.
        progressDialog = ProgressDialogUtils.createProgressDialog(this);
        coverNoticeText = findViewById(R.id.cover_notice_text);

        ExtraConfig extraConfig = TxVideoConfig.getInstance().getCoreBuilder().getExtraConfig();
        // Uses the configured notice text when it is non-empty, otherwise a built-in default.
        String noticeText = extraConfig == null ? null : extraConfig.getCoverNoticeText();
        String defaultText = TextUtils.isEmpty(noticeText) ? "选择带有视频标题的封面，更容易被推荐到热门！" : noticeText;
        coverNoticeText.setText(defaultText);
    }

    private void startPreview() {
        initPreviewParam();
        startPlay(playStartTime, playEndTime);
    }

    private void initCoverSelectView() {
        // While dragging, each change seeks a single frame; on release the selection is adjusted
        // and played as a loop.
        final CoverSelectView.OnCoverTimeListener selectListener = new CoverSelectView.OnCoverTimeListener() {
            @Override
            public void onTimeChanging(long startTime) {
                previewAt(startTime);
            }

            @Override
            public void onTimeSelected(long startTime) {
                // Picks a start so the whole gif window fits before cutEndTime. For example, with
                // gif 3000 ms, cutEndTime 10000 and startTime 8500 only 1500 ms remain, so the
                // start moves back to 7000. A gif at least as long as the cut starts at cutStartTime.
                long gifDuration = (long) (TxVideoConfig.getInstance().getCoreBuilder().getGifBuilder().getGifDuration() * 1000);
                long selectTime;
                if (gifDuration >= cutEndTime - cutStartTime) {
                    selectTime = cutStartTime;
                } else if (cutEndTime - startTime < gifDuration) {
                    selectTime = cutEndTime - gifDuration;
                } else {
                    selectTime = startTime;
                }
                // The adjusted time is what CoverManager stores, so the saved cover always matches
                // the window being played.
                CoverManager.getInstance().setCoverTime(selectTime);
                // Gif duration is in seconds and converted to milliseconds; startPlay trims the
                // end to cutEndTime if it overruns.
                startPlay(selectTime, selectTime + (long) (1000 * TxVideoConfig.getInstance().getCoreBuilder().getGifBuilder().getGifDuration()));
            }
        };
        // Eight thumbnail frames fill the selector strip.
        List<Bitmap> coverBitmaps = VideoEditManager.getInstance().getCoverBitmaps(8);
        // Strip width is the screen width less 90 dp of side space.
        int coverWidth = DisplayUtils.getScreenWidth(this) - DensityUtil.dip2px(this, 90);
        // The selector starts with its marker at cutStartTime.
        coverSelectView.setCoverFrames(coverBitmaps, selectListener, coverWidth, cutStartTime, cutEndTime, cutStartTime);
    }

    private void initPreviewParam() {
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.videoView = previewContainer;
        // Fill-edge mode scales the video to fill the container edges.
        param.renderMode = TXVideoEditConstants.PREVIEW_RENDER_MODE_FILL_EDGE;
        videoEditer.initWithPreview(param);
    }

    private void startGenerate() {
        // Any exception while setting up generation is logged and routed to cancelGeneration,
        // which acts only if playState had already reached STATE_GENERATING.
        try {
            setPageType("push");
            generateVideo();
        } catch (Exception e) {
            e.printStackTrace();
            cancelGeneration();
        }
    }

    private void generateVideo() {
        // Start timestamp for the total duration reported when every task finishes.
        final long start = System.currentTimeMillis();
        EventTracker.markStart("coverStartGenerateAllVideo");
        //关闭预览
        stopPlay();
        videoEditer.setVideoVolume(1);
        playState = STATE_GENERATING;
        progressDialog.setMessage("视频生成中...");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        if (videoBitrate != 0) {
            videoEditer.setVideoBitrate(videoBitrate);
        }

        // Upload starts disabled here; only the no-watermark path inside onWaterMarksReady
        // switches it on.
        final VideoSettings uploadSettings = VideoSettings.getInstance().setContext(this).setUploadVideo(false).setUploadCover(false)
                .setResolution(resolution).setVideoPath(videoPath).setOutputDir(CacheUtils.getCacheDir()).setGenerateListener(
                        new TXVideoEditer.TXVideoGenerateListener() {
                            private int lastProgress = 0;

                            @Override
                            public void onGenerateProgress(float progress) {
                                try {
                                    int value = Math.round(progress * 100);
                                    // The dialog updates only when progress grows by more than one
                                    // point, e.g. from 10 it skips 11 and shows 12.
                                    if (value - lastProgress > 1) {//进度变化超过1%才更新提示
                                        progressDialog.setMessage("视频生成中 " + value + "%");
                                        lastProgress = value;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
                                String tip = null;
                                // Only codes 0, -1 and -5 get a message; any other code leaves tip
                                // null.
                                switch (result.retCode) {
                                    case 0:
                                        tip = "视频生成成功";
                                        break;
                                    case -1:
                                        tip = "视频生成失败";
                                        break;
                                    case -5:
                                        tip = "licence校验失败";
                                        break;
                                }
                                Toast.makeText(TxCoverActivity.this, tip, Toast.LENGTH_SHORT).show();
                                // Returning to STATE_NONE makes later cancelGeneration calls,
                                // including from upload failures or onPause, do nothing.
                                playState = STATE_NONE;
                            }
                        }).setUploadListener(new UploadListener() {
            @Override
            public void onMessage(String message) {
                progressDialog.setMessage(message);
            }

            @Override
            public void onDismiss() {
                try {
                    progressDialog.dismiss();
                } catch (Exception ignore) {
                }
            }

            @Override
            public void onUploadCompleted(VideoSettings settings) {

            }

            @Override
            public void onVideoSaved(VideoSettings settings) {
                // With type 3 the source file is deleted once the output is saved, then the video
                // id is mapped to the saved local path in the file cache.
                if (videoType == 3) {
                    FileUtils.deleteFile(videoPath);
                }
                LocalFileCacheUtil.getInstance(TxCoverActivity.this).putFilePath(settings.getVideoInfo().vid, settings.getLocalPath());
            }

            @Override
            public void onVideoUploadFailed() {
                Toast.makeText(TxCoverActivity.this, "视频上传失败，请重试", Toast.LENGTH_SHORT).show();
                // cancelGeneration acts only while STATE_GENERATING holds; after
                // onGenerateComplete it shows no cancel message and does not cancel TaskManager.
                cancelGeneration();
            }

            @Override
            public void onCoverUploadFailed() {
                Toast.makeText(TxCoverActivity.this, "封面上传失败，请重试", Toast.LENGTH_SHORT).show();
                cancelGeneration();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(TxCoverActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUploadSucceeded(VideoSettings settings) {
                // Results without success or video info are ignored, leaving generateSucceeded
                // false and no result set.
                if (settings.isSuccess() && settings.getVideoInfo() != null) {
                    HashMap<String, String> map = new HashMap<>(5);
                    map.put("vid", settings.getVideoInfo().vid);
                    map.put("duration", settings.getVideoInfo().duration);
                    map.put("size", settings.getVideoInfo().size);
                    map.put("coveUrl", settings.getVideoInfo().cover_url);
                    map.put("video_from", videoType == 3 ? "2" : "1");
                    EventTracker.trackEvent("upload_video_success", "video_cover", map);

                    Intent intent = new Intent();
                    intent.putExtra("data", settings.getVideoInfo().toJSON());
                    // RESULT_OK with the video JSON under "data"; goBack instead returns 1002.
                    setResult(RESULT_OK, intent);
                    generateSucceeded = true;
                }
            }
        });

        // Runs when TaskManager reports all work done: it reports timings, dismisses the dialog
        // and closes the screen.
        TaskManager.Callback callback = new TaskManager.Callback() {
            @Override
            public void onAllFinished() {
                Map<String, Object> params = new HashMap<>();
                params.put("duration", System.currentTimeMillis() - start);
                EventTracker.trackEvent("coverGenerateAllVideoSuccess", params);

                Map<String, Object> workFinishParams = new HashMap<>();
                workFinishParams.put("duration", EventTracker.getDuration());
                workFinishParams.put("videoFrom", videoType == 3 ? "2" : "1");
                EventTracker.trackEvent("videoWorkFinish", workFinishParams);

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finish();
            }
        };
        // Second settings object for the watermark pass; watermark and tail beans are added to it
        // once the bitmaps exist.
        final VideoSettings waterMarkSettings = VideoSettings.getInstance().setContext(this)
                .setWaterMarkEnabled(false).setUploadVideo(true).setResolution(resolution);

        VideoCoreBuilder.WaterMarkBuilder waterMarkBuilder = TxVideoConfig.getInstance().getCoreBuilder().getWaterMarkBuilder();
        // With a watermark builder, bitmaps are rendered off the main thread and TaskManager
        // starts in onPostExecute; without one it starts at once with no beans added.
        if (waterMarkBuilder != null) {
            final int realWidth = VideoEditManager.getInstance().getVideoWidth(), realHeight = VideoEditManager.getInstance().getVideoHeight();
            waterMarkTask = new AsyncTask<Void, Integer, Map<String, Bitmap>>() {
                long taskStartTime;

                @Override
                protected void onPreExecute() {
                    taskStartTime = System.currentTimeMillis();
                    EventTracker.markStart("coverGenerateWaterMarkStart");
                    super.onPreExecute();
                }

                @Override
                protected Map<String, Bitmap> doInBackground(Void... integers) {
                    VideoCoreLogUtil.i("video real w is:" + realWidth + "  h is " + realHeight + " currentRotation is "
                            + VideoEditManager.getInstance().getCurrentRotation()
                            + " sw is:" + DisplayUtils.getScreenWidth(TxCoverActivity.this) + "  sh is:"
                            + DisplayUtils.getScreenHeight(TxCoverActivity.this));
                    Map<String, Bitmap> maps = new HashMap<>(2);

                    Bitmap waterBitmap = waterMarkBuilder.buildWaterMark(realWidth, realHeight, TxCoverActivity.this);
                    // 宽高比大于1.8的视频不加片尾水印
                    boolean needTailWaterMark = !(((realWidth * 1.0) / (realHeight * 1.0f)) > 1.8f);
                    Bitmap tailWaterBitmap = needTailWaterMark ? waterMarkBuilder.buildTailWaterMark(realWidth, realHeight, TxCoverActivity.this) : null;

                    if (waterBitmap != null)
                        maps.put("water", waterBitmap);
                    if (tailWaterBitmap != null)
                        maps.put("tailWater", tailWaterBitmap);

                    return maps;
                }

                @Override
                protected void onPostExecute(Map<String, Bitmap> waterMaps) {
                    onWaterMarksReady(waterMaps);
                }

                protected void onWaterMarksReady(Map<String, Bitmap> waterMaps) {
                    // With no bitmaps, upload is enabled on the plain settings and no watermark
                    // settings are passed to TaskManager.
                    if (waterMaps == null || waterMaps.isEmpty()) {
                        uploadSettings.setUploadVideo(true);
                        TaskManager.getInstance().start(uploadSettings, null, callback);
                        return;
                    }
                    if (waterMaps.get("water") != null) {
                        //设置水印信息
                        float waterScaleX = realHeight > realWidth ? 76f / 1500f : 44f / 1500f;
                        WaterMarkBean waterMarkBean = new WaterMarkBean(waterScaleX, 0.023988007f,
                                PositionUtils.calcWaterMarkRect(realWidth, realHeight, TxCoverActivity.this), waterMaps.get("water"));
                        waterMarkSettings.addWaterMark(waterMarkBean);
                    }
                    if (waterMaps.get("tailWater") != null) {
                        //设置视频尾巴
                        TailWaterMarkBean tailWaterMarkBean = new TailWaterMarkBean(0, 0, 1.0f,
                                waterMaps.get("tailWater"), Math.min(4, (int) ((cutDuration / 1000) - 1)));
                        waterMarkSettings.addTailWaterMark(tailWaterMarkBean);
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("result", "0");
                    params.put("duration", System.currentTimeMillis() - taskStartTime);
                    params.put("videoProcessResult", "0");
                    EventTracker.trackEvent("coverGenerateWaterMarkEnd", params);
                    // Here the plain settings keep upload off while the watermark settings carry
                    // upload on.
                    TaskManager.getInstance().start(uploadSettings, waterMarkSettings, callback);
                }
            };
            waterMarkTask.execute();
        } else {
            TaskManager.getInstance().start(uploadSettings, waterMarkSettings, callback);
        }
    }

    private void cancelGeneration() {
        // Outside generation this does nothing, so repeated failure callbacks show at most one
        // cancel message.
        if (playState == STATE_GENERATING) {
            if (waterMarkTask != null && !waterMarkTask.isCancelled()) {
                waterMarkTask.cancel(true);
            }
            progressDialog.dismiss();
            Toast.makeText(this, getResources().getString(R.string.tc_video_editer_activity_cancel_video_generation), Toast.LENGTH_SHORT).show();
            playState = STATE_NONE;
            TaskManager.getInstance().cancel();
        }
    }


    public void previewAt(long time) {
        // isDestroyed exists only from API 17, so older devices rely on the isFinishing check
        // alone.
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
            if (isDestroyed()) {
                return;
            }
        }
        if (isFinishing()) {
            return;
        }
        // Running playback is paused before seeking, so the editor moves from playing to a single
        // previewed frame.
        reportDisappear();
        videoEditer.previewAtTime(time);
        VideoCoreLogUtil.i("previewAtTime:" + time);
        previewTime = time;
        playState = STATE_PREVIEWING;
    }

    public void togglePlay(boolean forceResumePlay) {
        VideoCoreLogUtil.i("editer_ib_play clicked, mCurrentState = " + playState);
        if (playState == STATE_NONE || playState == STATE_STOP) {
            startPlay(playStartTime, playEndTime);
        } else if ((playState == STATE_RESUME || playState == STATE_RUNNING) && !forceResumePlay) {
            //暂停播放
            reportDisappear();
        } else if (playState == STATE_PAUSE) {
            reportAppear();
        } else if (playState == STATE_PREVIEWING) {
            // previewTime must lie strictly inside the cut to resume from it unless resume is
            // forced; with a cut of 2000 to 9000 a preview at 2000 restarts from playStartTime.
            if ((previewTime < cutEndTime && previewTime > cutStartTime) || forceResumePlay) {
                //从预览位置开始播放
                startPlay(previewTime, playEndTime);
            } else {
                startPlay(playStartTime, playEndTime);
            }
        }
    }

    /**
     * 开始播放视频
     */
    public void startPlay(long startTime, long endTime) {
        // Both bounds are stored, so a later replay from STATE_STOP or STATE_NONE repeats this
        // window, such as the last cover loop, not the whole cut.
        videoEditer.startPlayFromTime(startTime, endTime);
        playState = STATE_RUNNING;
        playStartTime = startTime;
        // With a cut ending at 2000 and a window of 0 to 3000, playback stops at 2000.
        playEndTime = Math.min(endTime, cutEndTime);
    }

    //从暂停状态恢复播放
    public void reportAppear() {
        // Only a paused player may resume; other states leave the editor untouched.
        if (playState != STATE_PAUSE) {
            return;
        }
        videoEditer.resumePlay();
        playState = STATE_RESUME;
    }

    //暂停正在进行的播放
    public void reportDisappear() {
        // Only playing states may pause, so pausing twice or pausing a previewed frame has no
        // effect.
        if (playState != STATE_RESUME && playState != STATE_RUNNING) {
            return;
        }
        videoEditer.pausePlay();
        playState = STATE_PAUSE;
    }

    public void stopPlay() {
        // Stopping applies to playing, paused or previewing states; NONE, STOP and GENERATING
        // return early.
        if (playState != STATE_RESUME && playState != STATE_RUNNING && playState != STATE_PREVIEWING && playState != STATE_PAUSE) {
            return;
        }
        videoEditer.stopPlay();
        playState = STATE_STOP;
    }

    @Override
    public void onPreviewFinished() {
        VideoCoreLogUtil.d("---------------onPreviewFinished-----------------");
        stopPlay();
        startPlay(playStartTime, playEndTime);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            goBack();
        } else if (id == R.id.btn_complete) {
            startGenerate();
        } else if (id == R.id.iv_play_layout) {
            VideoCoreLogUtil.i("editer_ib_play clicked, mCurrentState = " + playState);
            togglePlay(false);
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        setPageType("back");
        stopPlay();
        // Result code 1002 reports to the caller that the user left without generating.
        setResult(1002);
        finish();
    }

    @Override
    public String getPageName() {
        // Page name reported for this screen; setPageType marks whether it was left by "push" or
        // "back".
        return "cover";
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void finish() {
        super.finish();
        // ActivityStore is notified after the activity finishes.
        ActivityStore.detectAppTask(this);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // ActivityStore records the start of the next screen after the launch.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // In this override the record happens before the super call, unlike the two launch
        // overrides above.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
