/*
 * Runs the edit-and-publish screen for a video whose editer and cut range were set up earlier in
 * the VideoEditManager singleton. It loops a preview of the cut segment and opens the filter,
 * subtitle and cover sub-screens through TxVideoEffectActivity. On completion it generates an
 * output file and then runs a chain on the results: generateCover makes or reuses a cover JPEG,
 * uploadVideo sends the video, uploadCover sends the cover, and publishVideo adds the file to
 * MediaStore, notifies configured callbacks and returns the bean's JSON as the activity result.
 * editState separates preview from generation, so pause, resume and cancel act only in the
 * matching state. The shared edit singletons are cleared when the screen is released.
 */
package com.jalnelix.android.lib.video.tx.edit;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.video.base.bean.UploadVideoBean;
import com.jalnelix.android.lib.video.base.localcache.LocalFileCacheUtil;
import com.jalnelix.android.lib.video.base.upload.FileUploadCallback;
import com.jalnelix.android.lib.video.base.util.JsonUtils;
import com.jalnelix.android.lib.video.base.util.ReportUtils;
import com.jalnelix.android.lib.video.base.util.VideoCoreLogUtil;
import com.jalnelix.android.lib.video.tx.R;
import com.jalnelix.android.lib.video.tx.app.TxVideoConfig;
import com.jalnelix.android.lib.video.tx.common.ugccommon.DialogUtils;
import com.jalnelix.android.lib.video.tx.common.ugccommon.UgcPathUtils;
import com.jalnelix.android.lib.video.tx.common.utils.DraftEditer;
import com.jalnelix.android.lib.video.base.util.FileUtils;
import com.jalnelix.android.lib.video.tx.common.utils.FileUtils2;
import com.jalnelix.android.lib.video.tx.edit.bubble.BubbleManager;
import com.jalnelix.android.lib.video.tx.cover.CoverManager;
import com.jalnelix.android.lib.video.tx.edit.filter.FilterManager;
import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.util.SwipeWindowHelper;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 视频编辑UI
 */
public class TxVideoEditorActivity extends FragmentActivity implements View.OnClickListener, TXVideoEditer.TXVideoGenerateListener, VideoEditManager.PreviewListener,ISwipeBack {
    /**
     * Codes compared with TXGenerateResult.retCode in onGenerateComplete to pick the toast text;
     * only GENERATE_RESULT_OK continues to the cover and upload chain.
     */
    private static final int GENERATE_RESULT_OK = 0;
    private static final int GENERATE_RESULT_FAIL = -1;
    private static final int GENERATE_RESULT_LICENCE_VERIFICATION_FAILED = -5;

    /**
     * Values held in editState. stopPlayback calls stopPlay in every state except STATE_INIT and
     * STATE_GENERATE.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_RESUME = 2;
    private static final int STATE_PAUSE = 3;
    private static final int STATE_STOP = 4;
    private static final int STATE_GENERATE = 8;


    /**
     * Taken from VideoEditManager in onCreate. When it or the video info is null, the screen
     * finishes before the views, preview and keyguard are set up.
     */
    private TXVideoEditer videoEditer;
    /**
     * Cut length in the units of the cut times. It is divided by 1000 for the recommended bitrate
     * and the reported duration, and stored unchanged as the MediaStore duration.
     */
    private long duration;
    /**
     * Segment bounds applied to the editer in onCreate and replayed by every preview loop.
     */
    private long cutFromTime;
    private long cutToTime;
    private int editState = STATE_INIT;
    private LinearLayout backLayout;
    private TextView completeView;
    private FrameLayout videoContainer;
    private KeyguardManager keyguardManager;

    /**
     * Shown by generateVideo and kept up through both uploads. The failure paths and publishVideo
     * dismiss it.
     */
    private ProgressDialog progressDialog;

    /**
     * Output file of the current generation, set in generateVideo. Cover sampling, both uploads,
     * the local cache entry and the gallery insert all read it.
     */
    private String videoPath;
    /**
     * Last cover JPEG. generateCover reuses it while the file exists and CoverManager reports no
     * change to the chosen cover.
     */
    private String coverPath;
    /**
     * Bitrate applied only when no resolution extra was given and the value is non-zero.
     */
    private int bitRate;

    private RelativeLayout publishSuccessLayout;

    /**
     * Source kind from the intent, 4 by default. Value 3 deletes editerPath after the cover is
     * saved and is reported as video_from "2".
     */
    private int type;
    private String editerPath;
    /**
     * -1 when the intent carries no resolution; generateVideo then falls back to bitRate.
     */
    private int resolution = -1;

    private View filterView;
    private View subtitleView;
    private View coverView;

    /**
     * Banner shown only when the extra config has a cover notice URL.
     */
    private WdImageView coverNoticeView;
    /**
     * Bean from the last successful video upload. Its cover-success flag lets uploadCover skip a
     * cover that is already uploaded.
     */
    private UploadVideoBean uploadBean;
    /**
     * Set by the first tap on complete, which shows the cover tip instead of generating; later
     * taps generate directly.
     */
    private boolean coverTipShown;
    private SwipeWindowHelper swipeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature are set before super.onCreate and setContentView,
        // because requestWindowFeature has to come before content is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editer);
        VideoEditManager editManager = VideoEditManager.getInstance();
        videoEditer = editManager.getVideoEditer();
        // The editer and video info come from the VideoEditManager singleton, filled in by an earlier
        // screen. Without them the screen cannot preview or generate, so it finishes at once.
        if (videoEditer != null && editManager.getVideoInfo() != null) {
            cutFromTime = editManager.getCutStartTime();
            cutToTime = editManager.getCutEndTime();


            // A zero-length cut means no cut was chosen, so the whole video is used and the range
            // is written back to VideoEditManager. For example, a 0..0 cut on a 15000 long video
            // becomes 0..15000.
            if (cutToTime - cutFromTime != 0) {
                duration = cutToTime - cutFromTime;
            } else {
                duration = editManager.getVideoInfo().duration;
                cutToTime = duration;
                editManager.setCutRange(0, cutToTime);
            }

            // The cut is applied here once; later replays and the generated file both use this
            // range.
            videoEditer.setCutFromTime(cutFromTime, cutToTime);

            // Read with -1 as its default. generateVideo maps the values 0, 1 and 2 to editer
            // levels.
            resolution = getIntent().getIntExtra("resolution", -1);
            VideoCoreLogUtil.e("editor the audio bitrate is " + VideoEditManager.getInstance().getAudioBitrate() + "  the origin video bitrate is " + VideoEditManager.getInstance().getVideoInfo().bitrate + "  the recommend video bitrate is " + VideoEditManager.getInstance().getRecommendBitrate(duration / 1000));
            // An explicit bitrate extra takes priority. Otherwise the recommended value for the
            // cut length in seconds is used, so a cut of 15000 asks for getRecommendBitrate(15).
            bitRate = getIntent().getIntExtra("record_config_bite_rate", VideoEditManager.getInstance().getRecommendBitrate(duration / 1000));
            type = getIntent().getIntExtra("type", 4);
            // Path of the editable source copy. It is deleted after cover creation only for type
            // 3.
            editerPath = getIntent().getStringExtra("key_video_editer_path");

            initViews();
            initPreview();

            // Read in onResume to hold playback while the keyguard restricts input.
            keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.tc_video_editer_activity_oncreate_status_is_abnormal_finish_editing),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
        // Created in both branches, so onDestroy and dispatchTouchEvent can use it even after an
        // early finish.
        swipeHelper = new SwipeWindowHelper(this, this);
    }

    /**
     * Wires every button to this activity's onClick, which routes by view id. loadCoverNotice runs
     * after coverNoticeView is looked up because it uses that view.
     */
    private void initViews() {
        filterView = findViewById(R.id.tv_filter);
        filterView.setOnClickListener(this);

        subtitleView = findViewById(R.id.tv_subtitle);
        subtitleView.setOnClickListener(this);

        coverView = findViewById(R.id.tv_cover);
        coverView.setOnClickListener(this);

        backLayout = findViewById(R.id.editer_back_ll);
        backLayout.setOnClickListener(this);
        completeView = findViewById(R.id.btn_complete);
        completeView.setOnClickListener(this);
        videoContainer = findViewById(R.id.editer_fl_video);
        coverNoticeView = findViewById(R.id.cover_new_notice);
        loadCoverNotice();
        publishSuccessLayout = findViewById(R.id.layout_publish_success);
        publishSuccessLayout.setOnClickListener(this);
        // The dialog is only created here; generateVideo shows it.
        progressDialog = FileUtils.createProgressDialog(this);
    }

    /**
     * Binds the editer's preview output to videoContainer. onActivityResult calls this again, so
     * the preview is bound before onResume replays it on return from a sub-screen.
     */
    private void initPreview() {
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.videoView = videoContainer;
        param.renderMode = 2;

        videoEditer.initWithPreview(param);
    }

    /**
     * 触发预览
     */
    public void replayPreview() {
        stopPlayback();
        playSegment(cutFromTime, cutToTime);
    }

    /**
     * The state is set to PLAYING right after the editer is asked to play; stopPlayback relies on
     * this flag to know that stopPlay is due.
     */
    public void playSegment(long startTime, long endTime) {
        videoEditer.startPlayFromTime(startTime, endTime);
        editState = STATE_PLAYING;
    }

    /**
     * Does nothing in STATE_INIT and STATE_GENERATE, so stopPlay is never sent before a preview
     * has started or while a generation runs.
     */
    public void stopPlayback() {
        if (editState == STATE_RESUME || editState == STATE_PLAYING ||
                editState == STATE_STOP || editState == STATE_PAUSE) {
            videoEditer.stopPlay();
            editState = STATE_STOP;
        }
    }

    /**
     * Every result, whatever the request or result code, only re-binds the preview; the
     * sub-screens work on the shared singletons.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoCoreLogUtil.i("onResume");
        // With the device locked and input restricted, neither the listener nor the preview
        // starts; they wait for a later onResume.
        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
            //开始播放
            VideoEditManager.getInstance().addPreviewListener(this);
            replayPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed first, so onPreviewFinished cannot restart playback in the
        // background. stopPlayback leaves STATE_GENERATE unchanged, so the check below still sees
        // a running generation and cancels it.
        VideoEditManager.getInstance().removePreviewListener(this);
        stopPlayback();
        if (editState == STATE_GENERATE) {
            cancelGeneration();
        }
    }

    @Override
    protected void onDestroy() {
        // The swipe helper is torn down before super.onDestroy, and the editer and singletons
        // after it.
        swipeHelper.destroy();
        super.onDestroy();
        releaseResources();
    }

    /**
     * The generate listener is detached before release, so the released editer keeps no reference
     * to this activity. The VideoEditManager, draft, bubble, filter and cover singletons are
     * cleared as well, so the next editor session starts from an empty state.
     */
    private void releaseResources() {
        if (videoEditer != null) {
            videoEditer.setVideoGenerateListener(null);
            videoEditer.release();
        }
        coverPath = null;
        videoPath = null;
        VideoEditManager.getInstance().release();
        DraftEditer.getInstance().clear();
        BubbleManager.getInstance().clear();
        FilterManager.getInstance().clear();
        CoverManager.getInstance().clear();
    }


    @Override
    public void onPreviewFinished() {
        VideoCoreLogUtil.i("---------------onPreviewFinished-----------------");
        stopPlayback();
        playSegment(cutFromTime, cutToTime);
    }

    private void generateCover(final TXVideoEditConstants.TXGenerateResult result) {
        // Reuse path: a cover file that still exists and an unchanged cover position go straight
        // to upload, with no new frame decode.
        if (!TextUtils.isEmpty(coverPath) && FileUtils2.isFileExist(coverPath) && !CoverManager.getInstance().isCoverChanged()) {
            uploadVideo(result, coverPath);
            VideoCoreLogUtil.i("cover created successs");
        } else {
            // Frame sampling and file writing run in doInBackground, and onPostExecute brings the
            // path back to the main thread for the upload step.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    return saveCoverImage((Void[]) objects);
                }

                @Override
                protected void onPostExecute(Object savedCoverPath) {
                    onCoverImageSaved((String) savedCoverPath);
                }

                @Nullable
                protected String saveCoverImage(Void... params) {
                    // Returns null when the generated video is missing, no frame can be sampled,
                    // or the JPEG cannot be written. onCoverImageSaved receives that null path
                    // too.
                    File videoFile = new File(videoPath);
                    if (!videoFile.exists()) {
                        return null;
                    }
                    // The frame is taken at the time VideoEditManager maps from CoverManager's
                    // chosen position, the same time later passed to the cover callback in
                    // publishVideo.
                    Bitmap bitmap = TXVideoInfoReader.getInstance().getSampleImage(VideoEditManager.getInstance().getCoverTime(CoverManager.getInstance().getCoverPosition()), videoPath);
                    // The change flag is cleared once a sample has been attempted, so a later
                    // generateCover with the same choice can take the reuse path.
                    CoverManager.getInstance().setCoverChanged(false);
                    if (bitmap == null) {
                        return null;
                    }
                    File saveFolder = new File(UgcPathUtils.getCoverFolder());
                    if (!saveFolder.exists()) {
                        saveFolder.mkdirs();
                    }
                    // The cover time divided by 1000, and the source width and height, are
                    // recorded on the shared GIF builder.
                    TxVideoConfig.getInstance().getCoreBuilder().getGifBuilder().setGifBeginTime(VideoEditManager.getInstance().getCoverTime(CoverManager.getInstance().getCoverPosition()) / 1000);
                    TxVideoConfig.getInstance().getCoreBuilder().getGifBuilder().setVideoHeight(VideoEditManager.getInstance().getVideoInfo().height);
                    TxVideoConfig.getInstance().getCoreBuilder().getGifBuilder().setVideoWidth(VideoEditManager.getInstance().getVideoInfo().width);
                    // The name comes from UgcPathUtils based on the video path, inside the cover
                    // folder created above if it was missing.
                    coverPath = UgcPathUtils.getCoverFolder() + File.separator + UgcPathUtils.getCoverFileName(videoPath);
                    // A newly written cover has to be uploaded again, so a bean kept from an
                    // earlier attempt loses its cover-success mark.
                    if (uploadBean != null) {
                        uploadBean.setUploadCoverSuccess(false);
                    }
                    File saveFile = new File(coverPath);
                    FileOutputStream osw = null;
                    try {
                        osw = new FileOutputStream(saveFile);
                        // JPEG quality 100. Each exception is logged and turns into a null result.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, osw);
                        osw.flush();
                        osw.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }

                    return saveFile.getAbsolutePath();
                }

                protected void onCoverImageSaved(@Nullable String imageFilePath) {
                    // type 3: video imported from local storage
                    if (type == 3) {
                        // Runs on the main thread after the cover step, whether or not a cover was
                        // produced.
                        FileUtils2.deleteFile(editerPath);
                    }

                    uploadVideo(result, imageFilePath);
                }
            }.execute(new Void[0]);

        }
    }

    /**
     * Second step of the publish chain. The upload callback is stored on the shared core builder
     * before sendRequest, so each upload registers its own callback first; uploadCover later
     * replaces this one.
     */
    private void uploadVideo(TXVideoEditConstants.TXGenerateResult txGenerateResult, String coverUrl) {
        progressDialog.setMessage("视频上传中...");
        coverPath = coverUrl;
        try {
            final File file = new File(videoPath);
            // A missing output file ends the chain here: dialog closed, preview resumed, error
            // toast shown.
            if (!file.exists()) {
                progressDialog.dismiss();
                replayPreview();
                Toast.makeText(TxVideoEditorActivity.this, "视频文件错误", Toast.LENGTH_SHORT).show();
                return;
            }
            TxVideoConfig.getInstance().getCoreBuilder().setFileUploadCallback(new FileUploadCallback() {
                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onSuccess(JSONObject object) {
                    VideoCoreLogUtil.d("publishVideo success:" + object.toJSONString());
                    uploadBean = JsonUtils.parseObject(object.toString(), UploadVideoBean.class);
                    uploadBean.duration = String.valueOf(duration / 1000);
                    uploadBean.size = String.valueOf(FileUtils2.getFileSize(videoPath));
                    uploadBean.videoFilePath = videoPath;
                    LocalFileCacheUtil.getInstance(TxVideoEditorActivity.this).putFilePath(uploadBean.vid, videoPath);
                    uploadCover(uploadBean);
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onFail(int errorCode, String message, String traceID) {
                    HashMap<String, String> errorInfo = new HashMap<>(4);
                    errorInfo.put("errorCode", String.valueOf(errorCode));
                    errorInfo.put("message", message);
                    errorInfo.put("traceId", traceID);
                    errorInfo.put("size", String.valueOf(FileUtils2.getFileSize(videoPath)));
                    ReportUtils.trackEvent("upload_video_fail", "video_pre", errorInfo);

                    VideoCoreLogUtil.e("errorCode:" + errorCode + "__message:" + message);
                    progressDialog.dismiss();
                    replayPreview();

                    Toast.makeText(getApplicationContext(), "视频上传失败，请重试", Toast.LENGTH_SHORT).show();
                    ReportUtils.reportError("upload video:" + message, "video_pre");
                }
            });
            TxVideoConfig.getInstance().getCoreBuilder().getVideoUploadDelegate().sendRequest(this, file, TxVideoConfig.getInstance().getCoreBuilder());
        } catch (Exception e) {
            e.printStackTrace();
            ReportUtils.reportException(e, "video_pre");

            progressDialog.dismiss();
        }
    }

    private void uploadCover(final UploadVideoBean bean) {

        // A cover that is already uploaded skips the second upload and publishes with the stored
        // cover_url.
        if (bean != null && bean.isUploadCoverSuccess()) {
            VideoCoreLogUtil.d("cover image uploadee successed:" + bean.toJSON());
            publishVideo(bean, bean.cover_url);
            return;
        }
        try {
            File file = new File(coverPath);
            // Without a cover file nothing is published; the dialog closes and the preview
            // resumes.
            if (!file.exists()) {
                progressDialog.dismiss();
                replayPreview();
                return;
            }

            // Success and failure both end in publishVideo. A failed cover passes an empty URL,
            // which leaves bean.cover_url unchanged, so publishing still goes ahead.
            TxVideoConfig.getInstance().getCoreBuilder().setFileUploadCallback(new FileUploadCallback() {
                @Override
                public void onProgress(float progress) {
                }

                @Override
                public void onSuccess(JSONObject object) {
                    //上传cover成功
                    VideoCoreLogUtil.d("upload image success:" + object.toJSONString());
                    bean.setUploadCoverSuccess(true);
                    publishVideo(bean, object.getString("url"));
                }

                @Override
                public void onFail(int errorCode, String message, String traceID) {
                    VideoCoreLogUtil.d("upload image fail:" + message + "__code:" + errorCode);
                    bean.setUploadCoverSuccess(false);
                    publishVideo(bean, "");
                    ReportUtils.reportError("upload cover:" + message, "video_pre");
                }

                @Override
                public void onComplete() {
                    // The dialog is closed here as well as in publishVideo.
                    progressDialog.dismiss();
                }
            });

            TxVideoConfig.getInstance().getCoreBuilder().getImageUploadDelegate().sendRequest(this, file, TxVideoConfig.getInstance().getCoreBuilder());

        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            replayPreview();
            Toast.makeText(getApplicationContext(), "视频上传失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Last step. It returns without finishing when the bean is null. Otherwise it inserts into the
     * gallery, updates the cover URL, calls the upload listener and the cover callback, tracks
     * success, then sets RESULT_OK with the bean JSON under "data" and finishes.
     */
    private void publishVideo(final UploadVideoBean bean, String coverUrl) {
        progressDialog.dismiss();
        if (bean == null) {
            return;
        }

        saveVideoToGallery();

        if (!TextUtils.isEmpty(coverUrl)) {
            bean.cover_url = coverUrl;
        }

        if(TxVideoConfig.getInstance().getCoreBuilder().getVideoUploadSuccessListener() != null){
            TxVideoConfig.getInstance().getCoreBuilder().getVideoUploadSuccessListener().onUploadCallback(bean);
        }

        if (TxVideoConfig.getInstance().getCoreBuilder().getOnCoverCallBack() != null) {
            TxVideoConfig.getInstance().getCoreBuilder().getOnCoverCallBack().onCoverSelected(VideoEditManager.getInstance().getCoverTime(CoverManager.getInstance().getCoverPosition()), videoPath);
        }

        HashMap<String, String> params = new HashMap<>(5);
        params.put("vid", bean.vid);
        params.put("duration", bean.duration);
        params.put("size", bean.size);
        params.put("coveUrl", bean.cover_url);
        // Imported local video (type 3) reports "2"; every other type reports "1".
        params.put("video_from", type == 3 ? "2" : "1");
        ReportUtils.trackEvent("upload_video_success", "video_pre", params);

        Intent intent = new Intent();
        intent.putExtra("data", bean.toJSON());
        setResult(RESULT_OK, intent);
        finish();
    }


    private void saveVideoToGallery() {
        // isDestroyed exists only from API 17, so on older versions this guard is skipped. A
        // destroyed activity reports an error and finishes without touching MediaStore.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            ReportUtils.reportError("video path null", "video_pre");
            finish();
            return;
        }
        // An empty path or a missing file skips the gallery insert silently; publishing continues.
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        File file = new File(videoPath);
        if (!file.exists()) {
            return;
        }
        try {
            ContentValues values = buildVideoValues(file);
            long dateTaken = System.currentTimeMillis();
            values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // Stored as the cut length, not read back from the generated file.
            values.put(MediaStore.Video.Media.DURATION, duration);
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // Runs after the insert, because insertVideoThumbnail finds the new row by its file
            // path.
            insertVideoThumbnail(file.getPath(), coverPath);
        } catch (Exception e) {
            ReportUtils.reportException(e, "video_pre");
            e.printStackTrace();
        }
    }

    /**
     * Title and display name both take the file name; the path and the byte size come from the
     * file itself.
     */
    private ContentValues buildVideoValues(File file) {
        ContentValues values = new ContentValues();
        long fileVideoSaveTime = System.currentTimeMillis();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.DATE_MODIFIED, fileVideoSaveTime);
        values.put(MediaStore.Video.Media.DATE_ADDED, fileVideoSaveTime);
        values.put(MediaStore.Video.VideoColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.VideoColumns.SIZE, file.length());

        return values;
    }

    /**
     * Looks up the row id by matching the DATA column to the path, then inserts a mini-kind
     * thumbnail row that points at the cover. If no row matches, nothing is inserted. The cursor
     * is closed in finally in both cases.
     */
    private void insertVideoThumbnail(String videoPath, String thumbPath) {
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                String.format("%s = ?", MediaStore.Video.VideoColumns.DATA),
                new String[]{videoPath},
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String videoId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Thumbnails.DATA, thumbPath);
                    values.put(MediaStore.Video.Thumbnails.VIDEO_ID, videoId);
                    values.put(MediaStore.Video.Thumbnails.KIND, MediaStore.Images.Thumbnails.MINI_KIND);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // only the bounds are decoded, the size is read from the options
                    BitmapFactory.decodeFile(thumbPath, options);
                    // Width and height are stored only when bounds decoding found a readable
                    // image; for a missing or unreadable cover these columns stay unset.
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        values.put(MediaStore.Video.Thumbnails.WIDTH, options.outWidth);
                        values.put(MediaStore.Video.Thumbnails.HEIGHT, options.outHeight);
                    }

                    getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, values);
                }
            } finally {
                cursor.close();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Filter, subtitle and cover open the same TxVideoEffectActivity with fragment_type 4, 6
        // or 7 and request code 2; onActivityResult then re-binds the preview.
        int id = view.getId();
        if (id == R.id.editer_back_ll) {
            back();
        } else if (id == R.id.btn_complete) {
            onCompleteClick();
        } else if (id == R.id.tv_filter) {
            WDUT.trackClickEvent("filter");
            Intent intent = new Intent(TxVideoEditorActivity.this, TxVideoEffectActivity.class);
            intent.putExtra("fragment_type", 4);
            startActivityForResult(intent, 2);
        } else if (id == R.id.tv_subtitle) {
            WDUT.trackClickEvent("subtitle");
            Intent intent = new Intent(TxVideoEditorActivity.this, TxVideoEffectActivity.class);
            intent.putExtra("fragment_type", 6);
            startActivityForResult(intent, 2);
        } else if (id == R.id.tv_cover) {
            openCoverEditor();
        } else if (id == R.id.layout_publish_success) {
            startActivity(null);
            releaseResources();
            finish();
        }
    }

    private void openCoverEditor() {
        WDUT.trackClickEvent("cover");
        Intent intent = new Intent(TxVideoEditorActivity.this, TxVideoEffectActivity.class);
        intent.putExtra("fragment_type", 7);
        startActivityForResult(intent, 2);
    }

    private void onCompleteClick() {
        // First tap shows the tip and sets the flag. The tip's first button calls this method
        // again, which now generates, and the second opens the cover editor. An exception thrown
        // while starting generation cancels it.
        if (coverTipShown) {
            try {
                generateVideo();
            } catch (Exception e) {
                e.printStackTrace();
                cancelGeneration();
            }
        } else {
            coverTipShown = true;
            DialogUtils.showDialog(this, "小贴士", "手动选择一个动态封面，是登上热门的必要条件哦！", "任性发布", "选封面", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCompleteClick();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCoverEditor();
                }
            }, false);
        }
    }

    /**
     * The first button only closes the dialog. The second sets RESULT_CANCELED and finishes, which
     * triggers the full release in onDestroy.
     */
    private void back() {
        DialogUtils.showDialog(this, "", getResources().getString(R.string.confirm_cancel_edit_content),
                getResources().getString(R.string.btn_cancel), getResources().getString(R.string.btn_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }, false);
    }

    private void generateVideo() {
        // The preview is stopped before the state changes, because stopPlayback does nothing once
        // the state is GENERATE.
        stopPlayback();
        editState = STATE_GENERATE;
        progressDialog.setMessage("视频生成中...");
        progressDialog.show();
        videoPath = UgcPathUtils.getVideoOutputPath();
        // The listener is set just before generation so that completion reaches
        // onGenerateComplete.
        videoEditer.setVideoGenerateListener(this);
        // Resolution extras 0, 1 and 2 map to editer levels 0, 2 and 3 without applying bitRate;
        // any other value starts no generation. Without the extra, level 3 is used with bitRate
        // when it is non-zero.
        if(resolution != -1){
            if(resolution == 0){
                videoEditer.generateVideo(0, videoPath);
            }else if(resolution == 1){
                videoEditer.generateVideo(2, videoPath);
            }else if(resolution == 2){
                videoEditer.generateVideo(3, videoPath);
            }
        }else{
            if (bitRate != 0) {
                videoEditer.setVideoBitrate(bitRate);
            }
            videoEditer.generateVideo(3, videoPath);
        }
    }

    private void cancelGeneration() {
        // Acts only during a generation. The state returns to INIT before the editer is told to
        // cancel.
        if (editState == STATE_GENERATE) {
            progressDialog.dismiss();
            Toast.makeText(this, getResources().getString(R.string.tc_video_editer_activity_cancel_video_generation), Toast.LENGTH_SHORT).show();
            editState = STATE_INIT;
            if (videoEditer != null) videoEditer.cancel();
        }
    }

    private void loadCoverNotice() {
        // The view is hidden when no notice URL is configured.
        if (!TextUtils.isEmpty(TxVideoConfig.getInstance().getCoreBuilder().getExtraConfig().getCoverNoticeUrl())) {
            coverNoticeView.setVisibility(View.VISIBLE);
            String coverNoticeUrl = TxVideoConfig.getInstance().getCoreBuilder().getExtraConfig().getCoverNoticeUrl();
            float ratio = WdImageUrl.from(coverNoticeUrl).getRatioInPath(1);
            // A ratio of 1 from the URL path is treated as missing, so w and h query parameters
            // are tried: w=750&h=300 gives 2.5. A parse failure keeps 1.
            if(ratio == 1){
                Uri uri = Uri.parse(coverNoticeUrl);
                try {
                    String width = uri.getQueryParameter("w");
                    String height = uri.getQueryParameter("h");
                    if (width != null && height != null) {
                        ratio = Float.valueOf(width) / Float.valueOf(height);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                coverNoticeView.setAspectRatio(ratio);
                coverNoticeView.load(coverNoticeUrl);
            }else{
                coverNoticeView.setAspectRatio(ratio);
                coverNoticeView.load(coverNoticeUrl);
            }


        } else {
            coverNoticeView.setVisibility(View.GONE);
        }
    }

    private void addTailWatermark() {
        TXVideoEditConstants.TXVideoInfo videoInfo = VideoEditManager.getInstance().getVideoInfo();
        Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.tcloud_logo);
        float ratio = watermark.getWidth() / (float) watermark.getHeight();
        TXVideoEditConstants.TXRect txRect = new TXVideoEditConstants.TXRect();
        txRect.width = 0.25f;
        txRect.x = (videoInfo.width - txRect.width * videoInfo.width) / (2.f * videoInfo.width);
        txRect.y = (videoInfo.height - txRect.width * videoInfo.width / ratio) / (2.f * videoInfo.height);
        videoEditer.setTailWaterMark(watermark, txRect, 3);
    }

    @Override
    public void onGenerateProgress(float progress) {
        VideoCoreLogUtil.i("GenerateProgress:" + progress);

    }

    @Override
    public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
        // Only retCode 0 starts the cover and upload chain, and the dialog stays up for it. The
        // state returns to INIT for every code, so onPause stops cancelling once generation has
        // ended.
        if (result.retCode == GENERATE_RESULT_OK) {
            generateCover(result);
        }
        String msg = null;
        switch (result.retCode) {
            case GENERATE_RESULT_OK:
                msg = "视频生成成功";
                break;
            case GENERATE_RESULT_FAIL:
                msg = "视频生成失败";
                break;
            case GENERATE_RESULT_LICENCE_VERIFICATION_FAILED:
                msg = "licence校验失败";
                break;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        editState = STATE_INIT;
    }

    @Override
    public void onStateChanged(int state) {

    }


    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void superEventDispatch(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean supportSlideBack() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return swipeHelper.processTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityStore.detectAppTask(this);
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
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
