/*
 * Prepares one source video before effect editing. onCreate reads the path and a playback-rate
 * type from the intent, initialises the VideoEditor2 engine and shows a progress dialog.
 * readySuccess sets the trim range and starts thumbnail generation: onProcess updates the dialog,
 * and onSuccess opens VideoEffectActivity. processingDone lets only the first of the cancel path
 * and the success path act. Whatever the effect page returns, this activity finishes, and
 * onDestroy releases the editor.
 */
package com.jalnelix.android.lib.media.video.ui.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalnelix.android.lib.media.base.widget.GenerateProgressDialog;
import com.jalnelix.android.lib.media.ugckit.utils.VideoReportUtil;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.video.R;
import com.jalnelix.android.lib.media.video.ui.BaseVideoActivity;
import com.vidan.android.navtomain.ActivityStore;

import melrelor.editor.VideoEditor2;

/**
 * 短视频预处理界面
 */
public class VideoPreProcessActivity extends BaseVideoActivity implements VideoEditor2.ThumbnailFrameCallback, VideoEditor2.ReadyListener {

    /**
     * UI
     */
    private GenerateProgressDialog progressDialog = null;

    /**
     * SDK
     */
    private VideoEditor2 editor;
    private String sourcePath;  // 源视频路径
    private int type;
    private boolean processingDone;

    private String businessScope;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        /**
         * 设置UI
         */
        setContentView(R.layout.wdv_activity_pre_processor);

        /**
         * 获取传递变量
         */
        sourcePath = getIntent().getStringExtra("key_video_editer_path");
        // Defaults to 2 and is applied to the editor before the path is checked.
        type = getIntent().getIntExtra("type", 2);

        businessScope = getIntent().getStringExtra("business_scope");

        VideoReportUtil.onWorkStart();
        VideoEditor2.getInstance().setPlaybackRate(type);
        /**
         * 检查传递变量的有效性
         */
        if (TextUtils.isEmpty(sourcePath)) {
            String msg = getResources().getString(R.string.wdv_tc_video_preprocess_activity_an_unknown_error_occurred_the_path_cannot_be_empty);
            sendResult(-2, msg);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        /**
         * 准备播放器
         */
        editor = VideoEditor2.getInstance();
        editor.initEngine(sourcePath);
        // The listener is removed in onDestroy.
        editor.addReadyListener(this);

        progressDialog = new GenerateProgressDialog(this);
        progressDialog.showTip("视频预处理中...");
        // The cancel button records exit type "back" before cancelling.
        progressDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setExitType("back");
                cancelPreprocess();
            }
        });
        progressDialog.setProgress(0);
        progressDialog.show();

    }

    /**
     * Only delegates: progress is reset to 0 and thumbnail generation starts with this activity as
     * the callback.
     */
    private void reportPageAppear() {
        reportPageDisappear();
    }



    private void reportPageDisappear() {
        progressDialog.setProgress(0);
        editor.generateThumbnails(this);
    }

    private void openEffectEditor() {
        // 开始从视频特效编辑
        Intent intent = new Intent(VideoPreProcessActivity.this, VideoEffectActivity.class);

        // The incoming asset is forwarded unchanged to the effect page.
        intent.putExtra("key_video_editer_assets", (VideoAssetImpl)getIntent().getParcelableExtra("key_video_editer_assets"));
        if (!TextUtils.isEmpty(businessScope)) {
            intent.putExtra("business_scope", businessScope);
        }

        // Both create-same extras are forwarded only when mt is non-empty; the id defaults to -1.
        String mt = getIntent().getStringExtra("create_same_mt");
        long mtid = getIntent().getLongExtra("create_same_id",-1L);
        if (!TextUtils.isEmpty(mt)) {
            intent.putExtra("create_same_mt", mt);
            intent.putExtra("create_same_id", mtid);
        }
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only cancel and OK are forwarded, but the page finishes on any result.
        if (resultCode == RESULT_CANCELED) {
            sendResult(resultCode);
        } else if (resultCode == RESULT_OK) {
            sendResult(resultCode, data);
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoEditor2.getInstance().removeReadyListener(this);
        // editor stays null when onCreate exited early on an empty path.
        if (editor != null) {
            editor.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping before success cancels. After success, processingDone is already true, so the
        // onStop caused by the effect page covering this one does nothing.
        cancelPreprocess();
    }

    /**
     * 取消预处理
     */
    private void cancelPreprocess() {
        // Both this method and onSuccess set processingDone, so whichever runs first wins and the
        // other is skipped.
        if (!processingDone) {
            processingDone = true;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            sendResult(RESULT_CANCELED);
            Toast.makeText(this, getResources().getString(R.string.wdv_tc_video_preprocess_activity_cancel_preprocessing), Toast.LENGTH_SHORT).show();
            finish(); // 结束预处理流程
        }
    }

    @Override
    public void onProcess(int frameTime) {
        // frameTime is passed straight to the dialog as progress.
        progressDialog.setProgress(frameTime);
    }

    @Override
    public void onSuccess() {
        if (processingDone) {
            return; // 避免重复性调用 onSuccess
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        openEffectEditor();
        // The flag is set after the launch; the onStop that the launch triggers comes later and
        // sees it true.
        processingDone = true;
    }

    @Override
    public void readySuccess() {
        // Sets the trim range to the editor's own start and end before thumbnails are generated.
        editor.setTrimRange(editor.getStartTime(),editor.getEndTime());
        reportPageAppear();
    }

    @Override
    public void readyFail() {
        // The tip dialog's click does nothing, and this path neither finishes nor sets
        // processingDone; the progress dialog's cancel button or onStop still lead out.
        com.jalnelix.android.lib.media.video.common.ugccommon.UgcDialogs.showTipDialog(this, getResources().getString(R.string.wdv_tc_video_preprocess_activity_edit_failed), getResources().getString(R.string.wdv_tc_video_preprocess_activity_does_not_support_android_version_below_4_3), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void finish() {
        // ActivityStore is told before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public String pageName() {
        return "preProcess";
    }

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
        // Here the record is made before starting, because super returns a value.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
