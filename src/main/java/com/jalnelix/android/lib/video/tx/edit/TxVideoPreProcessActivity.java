/*
 * Prepares a chosen video for editing. After resetting the shared VideoEditManager and storing a
 * new TXVideoEditer in it, a background VideoInfoTask reads the file's info, stores it in the
 * manager, and posts MSG_START or MSG_ERROR to ProcessHandler on the main thread. MSG_START runs
 * processVideo over the whole clip, which fills the manager with thumbnails while progress
 * callbacks drive the progress fragment. On success the page opens TxVideoEffectActivity for a
 * result and passes that result back when it returns; on failure it shows an error dialog. The
 * processFinished flag ties completion, cancel and onStop together, so leaving for the effect page
 * does not cancel and a cancel runs only once.
 */
package com.jalnelix.android.lib.video.tx.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.video.base.util.EventTracker;
import com.jalnelix.android.lib.video.base.util.FileUtils;
import com.jalnelix.android.lib.video.base.util.VideoCoreLogUtil;
import com.jalnelix.android.lib.video.tx.R;
import com.jalnelix.android.lib.video.tx.app.VideoLifeCycleActivity;
import com.jalnelix.android.lib.video.tx.common.ugccommon.DialogUtils;
import com.jalnelix.android.lib.video.tx.common.view.VideoWorkProgressFragment;
import com.jalnelix.android.lib.video.tx.edit.common.TCConfirmDialog;
import com.vidan.android.navtomain.ActivityStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频预处理：显示进度界面，处理视频，结束后跳转到特效编辑页或提示错误
 */
public class TxVideoPreProcessActivity extends VideoLifeCycleActivity implements View.OnClickListener, TXVideoEditer.TXVideoProcessListener {
    /**
     * Created in onCreate and also handed to VideoEditManager, so later pages reuse this same
     * editer instance.
     */
    private TXVideoEditer videoEditer;
    private VideoWorkProgressFragment progressFragment;
    private String videoPath;
    private String coverPath;
    /**
     * Built in onCreate on the main thread before the info thread starts, so its messages are
     * handled on the main looper.
     */
    private ProcessHandler processHandler;
    private int videoType;

    /**
     * Set after a successful process has started navigation, or by cancelProcessing;
     * cancelProcessing and onProcessComplete both check it, so leaving for the effect page is not
     * treated as a cancel and a cancel runs only once.
     */
    private boolean processFinished;
    /**
     * Runs VideoInfoTask; onDestroy interrupts it if it is still alive.
     */
    private Thread processThread;
    /**
     * Stays -1 when the launching intent has no resolution, and is passed on unchanged to the
     * effect page.
     */
    private int resolution = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_processor);

        //取上一个页面传过来的路径
        VideoEditManager.getInstance().reset();
        videoPath = getIntent().getStringExtra("key_video_editer_path");
        coverPath = getIntent().getStringExtra("coverpath");
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(this, getResources().getString(R.string.tc_video_preprocess_activity_an_unknown_error_occurred_the_path_cannot_be_empty), Toast.LENGTH_SHORT).show();
            finish();
        }
        resolution = getIntent().getIntExtra("resolution", -1);
        // Defaults to 3 when the intent has no type, and is passed on unchanged to the effect
        // page.
        videoType = getIntent().getIntExtra("type", 3);
        videoEditer = new TXVideoEditer(this);
        videoEditer.setVideoPath(videoPath);
        VideoEditManager.getInstance().setVideoEditer(videoEditer);

        reportAppear();
        // Must run before progressFragment.show below, because it creates the fragment on its
        // first call and the field is null until then.
        reportDisappear();
        progressFragment.show(getSupportFragmentManager(), "work_progress");

        // Created before the thread starts because VideoInfoTask reads processHandler to post its
        // result.
        processHandler = new ProcessHandler(this);
        //获取视频信息
        processThread = ShadowThread.newThread(new VideoInfoTask(this), "\u200bcom.jalnelix.android.lib.video.tx.edit.TxVideoPreProcessActivity");
        ShadowThread.setThreadName(processThread, "\u200bcom.jalnelix.android.lib.video.tx.edit.TxVideoPreProcessActivity").start();

    }

    /**
     * Creates the progress fragment once and wires its cancel button to cancelProcessing with page
     * type back. It resets the progress to 0 on every call.
     */
    private void reportDisappear() {
        if (progressFragment == null) {
            progressFragment = VideoWorkProgressFragment.newInstance(getResources().getString(R.string.tc_video_preprocess_activity_video_preprocessing));
            progressFragment.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPageType("back");
                    cancelProcessing();
                }
            });
        }
        progressFragment.setProgress(0);

    }

    private void startProcessing() {
        startVideoProcess();
    }


    /**
     * Must run only after VideoInfoTask has stored the video info, because both the cut range and
     * the thumbnail count read getVideoInfo().
     */
    private void startVideoProcess() {
        progressFragment.setProgress(0);
        videoEditer.setVideoProcessListener(this);
        //裁剪范围设为整段视频
        VideoEditManager.getInstance().setCutRange(0, VideoEditManager.getInstance().getVideoInfo().duration);
        // The duration is divided by 1000 before the count is computed; for example 15500 becomes
        // 15 through integer division.
        int thumbnailCount = VideoEditManager.getInstance().calcThumbnailCount((int) (VideoEditManager.getInstance().getVideoInfo().duration / 1000));
        TXVideoEditConstants.TXThumbnail txThumbnail = new TXVideoEditConstants.TXThumbnail();
        txThumbnail.count = thumbnailCount;
        //缩略图的宽度和高度
        txThumbnail.width = 100;
        txThumbnail.height = 100;
        videoEditer.setThumbnail(txThumbnail);
        // During processVideo the SDK hands each generated thumbnail to thumbnailListener, which
        // stores it in the manager.
        videoEditer.setThumbnailListener(thumbnailListener);
        videoEditer.processVideo();
        // Taken after processVideo is called; onProcessComplete subtracts it to report how long
        // processing took.
        processStartTime = System.currentTimeMillis();
        Map<String, Object> extras = new HashMap<>();
        // Defaults of 1 and 2 are used when the launching intent lacks these extras.
        extras.put("videoRatio", convertCode(getIntent().getIntExtra("video_ratio", 1)));
        extras.put("recordSpeed", getIntent().getIntExtra("record_speed", 2));
        EventTracker.track("recordProcessVideoStart", extras);
    }

    /**
     * The SDK reports progress as a fraction, which is scaled and posted to the UI thread; for
     * example 0.42 shows as 42.
     */
    @Override
    public void onProcessProgress(final float progress) {
        VideoCoreLogUtil.i("onProcessProgress: progress = "+progress);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressFragment.setProgress((int) (progress * 100));
            }
        });
    }

    @Override
    public void onProcessComplete(final TXVideoEditConstants.TXGenerateResult result) {
        // Checked on the callback's thread before posting, so a completion that arrives after
        // cancelProcessing is ignored.
        if (processFinished) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancel may already have dismissed the fragment, so it is dismissed here only
                // while it is still attached.
                if (progressFragment != null && progressFragment.isAdded()) {
                    progressFragment.dismiss();
                }
                // A retCode of 0 means success; any other value is tracked with descMsg as the
                // reason and shown in an error dialog.
                if (result.retCode == 0) {
                    Map<String, Object> extras = new HashMap<>();
                    extras.put("result", 0);
                    extras.put("videoProcessResult", "0");
                    extras.put("duration", System.currentTimeMillis() - processStartTime);
                    EventTracker.track("recordProcessVideoEnd", extras);
                    // The cover file is deleted only after a successful run.
                    FileUtils.deleteFile(coverPath);
                    navigateToEffect();
                    // Set in the same UI-thread task as navigation, before this page's onStop can
                    // run, so cancelProcessing called from onStop returns without cancelling.
                    processFinished = true;
                } else {
                    Map<String, Object> extras = new HashMap<>();
                    extras.put("result", result.retCode);
                    extras.put("videoProcessResult", "1");
                    extras.put("reason", result.descMsg);
                    extras.put("duration", System.currentTimeMillis() - processStartTime);
                    EventTracker.track("recordProcessVideoEnd", extras);
                    TCConfirmDialog dialog = TCConfirmDialog.newInstance(getResources().getString(R.string.dialog_title_error),
                            result.descMsg, false, getResources().getString(R.string.btn_ok), getResources().getString(R.string.btn_cancel));
                    // Not cancelable, so the confirm button is the way out, and it finishes the
                    // page; the cancel callback does nothing.
                    dialog.setCancelable(false);
                    dialog.setConfirmCallback(new TCConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            setPageType("back");
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show(getSupportFragmentManager(), "confirm_dialog");
                }
            }
        });
    }

    /**
     * Passes resolution, type and video path on; request code 1000 brings the effect page's result
     * back to onActivityResult.
     */
    private void navigateToEffect() {
        EventTracker.trackEvent("recordComplete");
        Intent intent = new Intent(this, TxVideoEffectActivity.class);
        intent.putExtra("resolution", resolution);
        intent.putExtra("type", videoType);
        intent.putExtra("key_video_editer_path",videoPath);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result also finishes this page. RESULT_CANCELED is passed back without
        // data, RESULT_OK with the returned data, and any other code sets no result here. The
        // request code is not checked.
        if (resultCode == Activity.RESULT_CANCELED) {
            setResult(resultCode);
        } else if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The info thread is interrupted only while it is still running.
        if (processThread != null && !processThread.isInterrupted() && processThread.isAlive()) {
            processThread.interrupt();
            processThread = null;
        }

        // Clears the listeners because the editer outlives this page inside VideoEditManager and
        // would otherwise keep calling back into it.
        if (videoEditer != null) {
            videoEditer.setThumbnailListener(null);
            videoEditer.setVideoProcessListener(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground stops unfinished processing and closes the page. After a
        // successful run processFinished is already set, so opening the effect page does not
        // trigger a cancel.
        cancelProcessing();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.editer_back_ll) {
            setPageType("back");
            finish();
        }
    }

    /**
     * Runs at most once: processFinished is set first, so later calls from onStop or the cancel
     * button do nothing, and onProcessComplete ignores later results.
     */
    private void cancelProcessing() {
        if (!processFinished) {
            processFinished = true;
            if (progressFragment != null) {
                progressFragment.dismiss();
            }
            // Resets the shared manager so that partly built info and thumbnails do not carry over
            // to a later edit.
            VideoEditManager.getInstance().reset();
            Toast.makeText(this, getResources().getString(R.string.tc_video_preprocess_activity_cancel_preprocessing), Toast.LENGTH_SHORT).show();
            if (videoEditer != null) {
                videoEditer.cancel();
            }
            finish();
        }
    }

    /**
     * Stores each thumbnail under its timestamp in the shared manager while processVideo runs, for
     * later pages to read.
     */
    private TXVideoEditer.TXThumbnailListener thumbnailListener = new TXVideoEditer.TXThumbnailListener() {

        @Override
        public void onThumbnail(int index, long timeMs, Bitmap bmp) {
            VideoCoreLogUtil.i("index:" + index + "_timeMs:" + timeMs);
            VideoEditManager.getInstance().addThumbnail(timeMs, bmp);
        }
    };

    /**
     * Reads the file's info off the main thread. It holds the activity weakly so the running
     * thread does not keep a closed page alive.
     */
    private static class VideoInfoTask implements Runnable {
        private WeakReference<TxVideoPreProcessActivity> activityRef;

        VideoInfoTask(TxVideoPreProcessActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            TxVideoPreProcessActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            TXVideoEditConstants.TXVideoInfo info;
            info = TXVideoInfoReader.getInstance().getVideoFileInfo(activity.videoPath);
            if (info == null) {
                // A null info means the file's info could not be read; the handler then shows an
                // error dialog instead of starting processing.
                activity.processHandler.sendEmptyMessage(ProcessHandler.MSG_ERROR);
            } else {
                EventTracker.trackValue("vOriginalInfoFps", String.valueOf(info.fps));
                EventTracker.trackValue("vOriginalInfoBitrate", String.valueOf(info.bitrate));
                EventTracker.trackValue("vOriginalInfoSize", String.valueOf(info.fileSize));
                EventTracker.trackValue("vOriginalInfoDuration", String.valueOf((info.duration/1000)));
                EventTracker.trackValue("vOriginalInfoWidth", String.valueOf(info.width));
                EventTracker.trackValue("vOriginalInfoHeight", String.valueOf(info.height));
                EventTracker.trackValue("vOriginalInfoAudioSampleRate", String.valueOf(info.audioSampleRate));
                VideoCoreLogUtil.e("video info is " + info.bitrate);
                // Stored before MSG_START is sent, because startVideoProcess reads it on the main
                // thread.
                VideoEditManager.getInstance().setVideoInfo(info);
                activity.processHandler.sendEmptyMessage(ProcessHandler.MSG_START);
            }
        }
    }

    private long processStartTime;

    /**
     * Runs on the main looper, so startProcessing and the error dialog both happen on the UI
     * thread. Its weak reference drops messages that arrive after the activity is gone.
     */
    private static class ProcessHandler extends Handler {
        static final int MSG_START = 0;
        static final int MSG_ERROR = -1;

        private WeakReference<TxVideoPreProcessActivity> activityRef;

        ProcessHandler(TxVideoPreProcessActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final TxVideoPreProcessActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_START:
                    activity.startProcessing();
                    break;
                case MSG_ERROR:
                    // The dialog's button listener does nothing.
                    DialogUtils.show(activity, activity.getResources().getString(R.string.tc_video_preprocess_activity_edit_failed),
                            activity.getResources().getString(R.string.tc_video_preprocess_activity_does_not_support_android_version_below_4_3),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                    break;
            }
        }
    }

    private void reportAppear() {

    }

    @Override
    public String getPageName() {
        return "preProcess";
    }

    @Override
    public void finish() {
        // Reports each finish to ActivityStore after the base class has finished the page.
        super.finish();
        ActivityStore.detectAppTask(this);
    }

    /**
     * These start overrides tell ActivityStore that this page launched another;
     * startActivityIfNeeded does so before calling super, the others after.
     */
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }


}
