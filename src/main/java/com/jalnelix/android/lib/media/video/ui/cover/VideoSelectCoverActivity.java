/*
 * Lets the user pick a cover for the video held by the shared VideoEditor2 instance, either as a
 * frame time or as a local image path. onCreate checks that the editor is ready, copies its range
 * and start offset, mutes it, builds the views and then binds the preview and seeks to the default
 * cover time; if the editor is not ready it shows a toast and finishes with result code -2. Every
 * scroll or selection in the cover strip goes through previewAtTime, and completing writes that
 * time back to the editor and returns a MediaGenerateResult under "result_data". onDestroy
 * destroys the engine and restores full volume, and page appear and disappear events are reported
 * with the time spent.
 */
package com.jalnelix.android.lib.media.video.ui.cover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.ugckit.utils.VideoReportUtil;
import com.jalnelix.android.lib.media.ugckit.video.bean.MediaGenerateResult;
import com.jalnelix.android.lib.media.video.R;
import com.jalnelix.android.lib.media.video.common.ugccommon.UgcDialogs;
import com.jalnelix.android.lib.media.video.ui.BaseVideoActivity;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.editor.EditSession;
import melrelor.editor.VideoEditor2;
import melrelor.permission.PermissionManager;

/**
 * 编辑选择封面的界面
 */
public class VideoSelectCoverActivity extends BaseVideoActivity implements View.OnClickListener {
    /**
     * Created on first use in scheduleDurationReport; message code 1 is the only one posted or
     * handled.
     */
    Handler handler;
    private View         backButton;
    private CoverSelectView coverSelectView;
    private TextView     noticeText;
    private TextView     completeButton;
    private FrameLayout  videoContainer;
    private WdImageView  localCoverView, bigLocalCoverView, deleteLocalCoverView;
    private LinearLayout selectCoverLayout;
    /**
     * A non-empty value means a local image is the chosen cover, so onCompleteClicked returns it
     * without a frame capture; the delete click sets it back to null.
     */
    private String localCoverPath;

    /**
     * The first three are copied from the editor in reportPageDisappear; previewTime is the last
     * time passed to previewAtTime and becomes the editor's start offset in finishWithResult.
     */
    private long rangeStart, rangeEnd, defaultCoverTime, previewTime;
    /**
     * Set in recordPageAppear and used by recordPageDisappear to report how long the page was
     * shown.
     */
    private long pageStartTime;

    private VideoEditor2 editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are set before the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdv_activity_video_select_cover);
        // Must run before initViews, because setupCoverList reads editor, rangeStart, rangeEnd and
        // defaultCoverTime; when it fails no views are set up and the activity finishes.
        if (!reportPageDisappear()) {
            handleAbnormalExit();
            return;
        }
        // initViews comes before reportPageAppear because that method binds videoContainer, which
        // is looked up here.
        initViews();
        reportPageAppear();
    }

    /**
     * 读取编辑器中的时间区间并静音，编辑器不可用时返回false
     */
    private boolean reportPageDisappear() {
        // On success the page timer is started through recordPageAppear; on failure it is not, so
        // pageStartTime keeps its default.
        editor = VideoEditor2.getInstance();
        if (!editor.isReady()) {
            return false;
        }
        rangeStart = editor.getStartTime();
        rangeEnd = editor.getEndTime();
        defaultCoverTime = editor.getStartOffset();
        editor.setOriginalVolume(0.0f);    // 静音
        editor.seekEngine();
        recordPageAppear();
        return true;
    }

    /**
     * 绑定视频预览并定位到默认封面时间
     */
    private void reportPageAppear() {
        editor.setPreviewContainer(videoContainer);
        // Playback is limited to the edited range and paused, so the preview shows a still frame
        // at the sought time.
        editor.setPlaybackRange(rangeStart, rangeEnd);
        editor.pauseEngine();
        previewAtTime(defaultCoverTime);
    }

    private void initViews() {
        localCoverView = (WdImageView) findViewById(R.id.iv_local_cover);
        localCoverView.setVisibility(View.GONE);
        localCoverView.setOnClickListener(this);
        bigLocalCoverView = (WdImageView) findViewById(R.id.iv_big_local_cover);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        completeButton = findViewById(R.id.btn_complete);
        completeButton.setText("完成");
        completeButton.setOnClickListener(this);
        coverSelectView = findViewById(R.id.cover_select_view);
        videoContainer = findViewById(R.id.editer_fl_video);
        noticeText = findViewById(R.id.cover_notice_text);
        noticeText.setText(getNoticeText());
        selectCoverLayout = findViewById(R.id.layout_select_cover);
        selectCoverLayout.setOnClickListener(this);
        deleteLocalCoverView = (WdImageView)findViewById(R.id.ic_delete_location_cover);
        deleteLocalCoverView.setImageResource(R.drawable.wdv_icon_circle_close);
        deleteLocalCoverView.setVisibility(View.GONE);
        deleteLocalCoverView.setOnClickListener(this);
        FrameLayout top = findViewById(R.id.top_title_layout);
        int statusheight = ScreenUtils.getStatusBarHeight(this);
        // Padding is replaced only when the status bar height is known and differs by more than 10
        // px, e.g. height 72 with padding 0 becomes padding 72, while height 72 with padding 66 is
        // left as is.
        if (Math.abs(statusheight - top.getPaddingTop()) > 10 && statusheight > 0) {
            top.setPadding(0, statusheight, 0, 0);
        }

        setupCoverList();
    }

    /**
     * Debounces the report: every call drops any pending message 1 and posts a new one after 1500
     * ms, so a continuous scroll reports once, 1.5 s after its last scroll event.
     */
    private void scheduleDurationReport() {
        if (handler == null) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 1) {
                        VideoReportUtil.trackPage("video_cover", "addVideoDurationCover");
                    }
                    return false;
                }
            });
        }
        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1), 1500);
    }

    private void setupCoverList() {
        // Thumbnails already held by the editor are used at once; otherwise they are generated and
        // the strip is filled in the success callback. Both branches install the same listener: a
        // selection only seeks, a scroll seeks and schedules the delayed report.
        List<Bitmap> coverFrameList = VideoEditor2.getInstance().getThumbnails();
        if (coverFrameList == null || coverFrameList.isEmpty()) {
            VideoEditor2.getInstance().generateThumbnails(new VideoEditor2.ThumbnailFrameCallback() {
                @Override
                public void onSuccess() {
                    List<Bitmap> list = VideoEditor2.getInstance().getThumbnails();
                    coverSelectView.setCovers(list, new CoverSelectView.OnCoverChangeListener() {
                        @Override
                        public void onCoverSelected(long selectTime) {
                            previewAtTime(selectTime);
                        }

                        @Override
                        public void onCoverScrolled(long scrollTime) {
                            previewAtTime(scrollTime);
                            scheduleDurationReport();
                        }
                    }, rangeStart, rangeEnd, defaultCoverTime);
                }
            });
        } else {
            coverSelectView.setCovers(coverFrameList, new CoverSelectView.OnCoverChangeListener() {
                @Override
                public void onCoverSelected(long selectTime) {
                    previewAtTime(selectTime);
                }

                @Override
                public void onCoverScrolled(long scrollTime) {
                    previewAtTime(scrollTime);
                    scheduleDurationReport();
                }
            }, rangeStart, rangeEnd, defaultCoverTime);
        }
        // The flag is the isLocalCover value stored by finishWithResult, so a page opened after a
        // local cover was chosen shows that image from the intent extra; otherwise the preview is
        // sought to defaultCoverTime again 200 ms later, after the seek done in reportPageAppear.
        if (editor.isFlag()) {
            localCoverPath = getIntent().getStringExtra("key_video_editer_local_cover_path");
            if (localCoverPath != null && !TextUtils.isEmpty(localCoverPath)) {
                showLocalCover(localCoverPath);
                VideoReportUtil.trackPage("video_cover", "deleteLocalCoverAppear");
            } else {
                VideoReportUtil.trackPage("video_cover", "addLocalCoverAppear");
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    previewAtTime(defaultCoverTime);
                }
            }, 200);
        }
    }

    /**
     * Destroys the editor engine and sets volume back to 1.0, undoing the mute from onCreate, then
     * reports the page duration.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoEditor2.getInstance().destroyEngine();
        VideoEditor2.getInstance().setOriginalVolume(1.0f);
        recordPageDisappear();
    }

    /**
     * The path is taken from the first string handed to onDenied; when one is present it is shown
     * and completion runs at once, with no press of the complete button.
     */
    private void pickLocalCover() {
        PermissionManager.getInstance().requestPermission(this, new PermissionManager.PermissionDenyCallback() {

            @Override
            public void onDenied(List<String> permissions) {
                if (permissions != null && permissions.size() > 0) {
                    localCoverPath = permissions.get(0);
                    showLocalCover(localCoverPath);
                    onCompleteClicked();
                }
            }
        });
    }

    /**
     * A local cover finishes at once; otherwise the editor is asked for a delayed capture of 400
     * ms and the result, built from the editor's output path, is sent from the runnable.
     */
    private void onCompleteClicked() {
        if (localCoverPath != null && !TextUtils.isEmpty(localCoverPath)) {
            finishWithResult(true);
            return;
        }
        editor.postCaptureDelayedRestore(new Runnable() {
            @Override
            public void run() {
                finishWithResult(false);
            }
        }, 400);
    }

    /**
     * previewTime is written to the editor before the result is built, so thumbnailImageTime, read
     * back with getStartOffset, holds the previewed time. The output path and flag written to the
     * editor let a later opening of this page restore a local cover.
     */
    private void finishWithResult(boolean isLocalCover) {
        VideoEditor2.getInstance().setStartOffset(previewTime);
        MediaGenerateResult result = new MediaGenerateResult();
        if (isLocalCover) {
            result.thumbnailImagePath = localCoverPath;
        } else {
            result.thumbnailImagePath = editor.getOutputPath();
        }
        result.isLocalCover = isLocalCover;
        result.thumbnailImageTime = editor.getStartOffset();
        // Concatenating with an empty string turns the numeric duration into the string field.
        result.duration = editor.getEditDuration() + "";
        result.originalVideoFilePath = editor.getSourcePath();
        editor.setOutputPath(result.thumbnailImagePath);
        editor.setFlag(isLocalCover);
        Intent intent = new Intent();
        intent.putExtra("result_data", result);
        sendResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Shows the image in both views plus the delete button and hides the frame strip, the local
     * picker entry and the video preview; the delete branch in onClick reverses each of these.
     */
    private void showLocalCover(String path) {
        bigLocalCoverView.setVisibility(View.VISIBLE);
        bigLocalCoverView.setImageURI(Uri.fromFile(new File(path)));
        localCoverView.setVisibility(View.VISIBLE);
        deleteLocalCoverView.setVisibility(View.VISIBLE);
        localCoverView.setImageURI(Uri.fromFile(new File(path)));
        coverSelectView.setVisibility(View.GONE);
        selectCoverLayout.setVisibility(View.GONE);
        videoContainer.setVisibility(View.GONE);
    }

    /**
     * The only place previewTime changes, so the finished result uses whatever time was previewed
     * last.
     */
    public void previewAtTime(long time) {
        editor.seekTo(time);
        previewTime = time;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            confirmExit();
        } else if (id == R.id.btn_complete) {
            onCompleteClicked();
        } else if (id == R.id.layout_select_cover) {
            pickLocalCover();
            VideoReportUtil.trackPage("video_cover", "addLocalCover");
        } else if (id == R.id.iv_local_cover || id == R.id.ic_delete_location_cover) {
            VideoReportUtil.trackPage("video_cover", "deleteLocalCover");
            localCoverPath = null;
            localCoverView.setVisibility(View.GONE);
            bigLocalCoverView.setVisibility(View.GONE);
            deleteLocalCoverView.setVisibility(View.GONE);
            coverSelectView.setVisibility(View.VISIBLE);
            selectCoverLayout.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.VISIBLE);
            coverSelectView.setCurrentTime(defaultCoverTime);
            VideoReportUtil.trackPage("video_cover", "addLocalCoverAppear");
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Cancel closes the dialog with no other action; confirm returns RESULT_CANCELED and finishes,
     * discarding the cover choice.
     */
    private void confirmExit() {
        UgcDialogs.showConfirmDialog(this, "返回后本次编辑不会保留",
                "", getResources().getString(
                        R.string.wdv_btn_cancel),
                "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }, false);
    }

    private void recordPageAppear() {
        pageStartTime = System.currentTimeMillis();
        VideoReportUtil.trackPage("video_cover", "coverPageAppear");
    }

    /**
     * The type reported is the exitType field as read after setExitType("push"), and duration is
     * milliseconds since pageStartTime.
     */
    private void recordPageDisappear() {
        setExitType("push");
        Map<String, Object> params = new HashMap<>();
        params.put("duration", System.currentTimeMillis() - pageStartTime);
        params.put("type", exitType);
        VideoReportUtil.trackEvent("video_cover", "coverPageDisappear", params);
    }

    /**
     * The editing session's output path is shown when it is non-empty, otherwise a fixed prompt.
     */
    private String getNoticeText() {
        String notice = EditSession.getInstance().getOutputPath();
        if (!TextUtils.isEmpty(notice)) {
            return notice;
        } else {
            return "选择吸引人的封面，更容易被推荐到热门！";
        }
    }

    /**
     * Result code -2 carries the same message that is shown in the toast.
     */
    private void handleAbnormalExit() {
        String msg = getString(R.string.wdv_tc_video_effect_activity_status_is_abnormal_finish_editing);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        sendResult(-2, msg);
        finish();
    }

    /**
     * ActivityStore is told before the base class finishes the activity.
     */
    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public String pageName() {
        return "cover";
    }


    /**
     * Each start override reports to ActivityStore after starting the next activity, except
     * startActivityIfNeeded below.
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
        // Here the report comes first, because the base call's result is returned directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
