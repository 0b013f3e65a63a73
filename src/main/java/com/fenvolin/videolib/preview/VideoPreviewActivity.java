/*
 * Plays a recorded or gallery-picked video in a loop and lets the user trim it, upload it, or go
 * back. onCreate reads the path and source from the intent, then stores three things in string
 * fields: the first frame saved to the cache dir, the duration, and the file size. An upload tap
 * checks the network, shows a progress dialog and pauses playback. It then copies the file to the
 * save folder on a worker thread and uploads the copy through UploadUtils. On success it builds an
 * UploadModel, optionally hands its fields to the sync listener held in VConfig, and returns the
 * model as JSON in the activity result. The upload requester is kept in a field so onDestroy can
 * cancel an upload still in flight.
 */
package com.fenvolin.videolib.preview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.fenvolin.videolib.Log;
import com.fenvolin.videolib.R;
import com.fenvolin.videolib.VConfig;
import com.fenvolin.videolib.VHelper;
import com.fenvolin.videolib.preview.model.UploadModel;
import com.fenvolin.videolib.process.VideoEditActivity;
import com.fenvolin.videolib.process.VideoProcessorEntry;
import com.fenvolin.videolib.process.utils.ExtractVideoInfoUtils;
import com.fenvolin.videolib.process.utils.PictureUtils;
import com.fenvolin.videolib.recorder.BaseRecorderActivity;
import com.fenvolin.videolib.recorder.FileUtils;
import com.fenvolin.videolib.upload.IRequester;
import com.fenvolin.videolib.upload.IUploadCallback;
import com.fenvolin.videolib.upload.NetUtils;
import com.fenvolin.videolib.upload.UploadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * VideoPlay Activity
 */
public class VideoPreviewActivity extends BaseRecorderActivity {
    /**
     * Log tag for the upload callbacks.
     */
    private static final String TAG = VideoPreviewActivity.class.getSimpleName();

    private VideoView video;
    private View back;
    private View cut;
    private View upload;

    /**
     * Starts as the intent's path; onActivityResult can replace it with the path returned from the
     * edit screen.
     */
    private String videoPath;
    private String videoFrom;
    private String videoDuration;
    private String videoSize;
    /**
     * Path of the cached first-frame image, sent as first_frame in the upload JSON.
     */
    private String firstFrame;

    /**
     * Held only so onDestroy can cancel the running upload.
     */
    private IRequester requester;
    private TextView dialogTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        // Keeps the display awake while the looping preview plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        videoPath = getIntent().getStringExtra("video_path");
        videoFrom = getIntent().getStringExtra("video_from");

        // A missing or empty path finishes at once with no views bound, so video stays null; the
        // null checks in onResume, onPause and onDestroy rely on that.
        if (TextUtils.isEmpty(videoPath)) {
            finish();
        } else {
            // One try block per value: if a step throws, only its own field stays null, yet
            // upload still sends it.
            try {
                //save image
                ExtractVideoInfoUtils videoInfo = new ExtractVideoInfoUtils(videoPath);
                Bitmap frame = videoInfo.extractFrame();
                firstFrame = PictureUtils.saveImageToCache(frame, getCacheDir());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                //duration
                long duration = VideoUtils.getVideoDuration(videoPath);
                // Stored as a decimal string, e.g. 15230 becomes "15230"; the unit is whatever
                // VideoUtils returns.
                videoDuration = String.valueOf(duration);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                //size
                File videoFileSize = new File(videoPath);
                videoSize = VideoUtils.getFileSizes(videoFileSize);

            } catch (Exception e) {
                e.printStackTrace();
            }

            video = findViewById(R.id.video_view);
            video.setVideoPath(videoPath);
            // Restarting on completion is what makes the preview loop.
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    video.start();//loop start;
                }
            });

            cut = findViewById(R.id.video_cut);
            cut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the trim screen for the current path with the cut bounds and source
                    // taken from VHelper and this activity.
                    new VideoProcessorEntry(VideoPreviewActivity.this).videoPath(videoPath)
                            .minDuration(VHelper.minRecordCutDurationMs)
                            .maxDuration(VHelper.maxRecordCutDurationMs)
                            .videoFrom(videoFrom)
                            .start(VideoEditActivity.class);
                }
            });


            upload = findViewById(R.id.upload);
            upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network check comes before the dialog, pause and copy, so an offline tap
                    // leaves playback untouched.
                    if (!NetUtils.isNetworkConnected(VideoPreviewActivity.this)) {
                        Toast.makeText(VideoPreviewActivity.this, "网络似乎存在问题，请检查后重试", Toast.LENGTH_LONG).show();
                    } else {
                        dialogTextView = showProgressDialog();
                        dialogTextView.setText("正在上传，请稍后...");

                        // Paused for the upload; both failure paths start it again.
                        if (video != null && video.isPlaying()) {
                            video.pause();
                        }

                        // The upload always uses the path reported by the copy step, which is the
                        // save-folder copy unless the file already lives there.
                        asyncSaveVideoToDCIM(new SaveFileCallback() {
                            @Override
                            public void onSuccess(String path) {
                                uploadVideo(path);
                            }

                            @Override
                            public void onFail() {
                                // called from the copy thread
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeProgressDialog();
                                        Toast.makeText(VideoPreviewActivity.this, "保存本地失败，请重试！", Toast.LENGTH_LONG).show();
                                        // start() picks up from the position left by the pause
                                        // above.
                                        if (video != null && !video.isPlaying()) {
                                            video.start();
                                        }
                                    }
                                });
                            }
                        });

                    }
                }
            });

            back = findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //相册选择
                    if("gallery_select".equals(videoFrom)){
                        finish();
                        return ;
                    }

                    new AlertDialog.Builder(VideoPreviewActivity.this).
                            setMessage("确定返回？返回后需要重新拍摄").
                            setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).
                            setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                            }).setCancelable(false).show();
                }
            });
        }
    }


    /**
     * Starts the upload and keeps its requester; success hands off to syncVideo, while failure
     * closes the dialog and notifies the host callback.
     */
    private void uploadVideo(String videoFilePath) {
        requester = UploadUtils.uploadFile(this, videoFilePath, new IUploadCallback() {
            @Override
            public void onComplete(JSONObject data) {
                Log.d(TAG, "onComplete " + data);

                Toast.makeText(VideoPreviewActivity.this, "上传成功", Toast.LENGTH_SHORT).show();

                // Mixes server values (id, thumbnail) with locally measured ones; optString yields
                // an empty string when a key is absent.
                UploadModel uploadData = new UploadModel();
                uploadData.vid = data.optString("id");
                uploadData.uid = VHelper.USER_ID;
                uploadData.duration = videoDuration;
                uploadData.size = videoSize;
                uploadData.cover_url = data.optString("thumbnail");
                uploadData.scope = VHelper.VIDEO_SCOPE;
                uploadData.first_frame = firstFrame;

                // This JSON, including first_frame, is what the caller receives in the result
                // intent.
                String uploadJsonStr = new Gson().toJson(uploadData);

                syncVideo(uploadData, uploadJsonStr);

                // The host callback fires right after syncVideo returns, whatever the outcome of a
                // listener-side sync.
                if (VConfig.getInstance().mUploadVideoCallback != null) {
                    VConfig.getInstance().mUploadVideoCallback.onSuccess();
                }

            }

            @Override
            public void onProgress(int progress) {
                // Progress is only logged; the dialog text stays unchanged.
                Log.d(TAG, "progress " + progress);
            }

            @Override
            public void onFail(int errorNo, Exception e) {
                closeProgressDialog();

                Log.e(TAG, "onFail " + e.getMessage());
                Toast.makeText(VideoPreviewActivity.this, "上传失败，请重试！", Toast.LENGTH_SHORT).show();

                if (VConfig.getInstance().mUploadVideoCallback != null) {
                    VConfig.getInstance().mUploadVideoCallback.onFail(errorNo);
                }

                // start() rather than resume(), as on the copy-failure path.
                if (video != null && !video.isPlaying()) {
                    video.start();
                }
            }
        });
    }

    /**
     * The map passed to the listener carries six fields; first_frame is left out of it but stays
     * in the JSON string.
     */
    private void syncVideo(final UploadModel uploadData, final String uploadJsonStr) {
        Map<String, String> tempMap = new HashMap<>();
        tempMap.put("vid", uploadData.vid);
        tempMap.put("uid", uploadData.uid);
        tempMap.put("duration", uploadData.duration);
        tempMap.put("size", uploadData.size);
        tempMap.put("cover_url", uploadData.cover_url);
        tempMap.put("scope", uploadData.scope);

        // With no sync listener registered, the result is returned straight away.
        if(VConfig.getInstance().mSyncVideoListener == null){
            setResultFinish(uploadJsonStr);
        }else{
            VConfig.getInstance().mSyncVideoListener.syncVideoInfo(tempMap, new VConfig.SyncVideoCallback() {

                @Override
                public void onSuccess() {
                    setResultFinish(uploadJsonStr);
                }

                @Override
                public void onFail() {
                    // A sync failure closes the dialog but keeps the activity open, so the user
                    // can tap upload again.
                    closeProgressDialog();
                    Toast.makeText(VideoPreviewActivity.this, "上传失败，请重试！", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The destination is the save folder plus the source file's name, e.g. a.mp4 in the cache
     * becomes <save folder>/a.mp4.
     */
    private void asyncSaveVideoToDCIM(final SaveFileCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uploadPath = videoPath;
                File videoFile = new File(videoPath);

                File saveFile = FileUtils.getSaveFolder();
                String savePath = saveFile.toString() + File.separator
                        + videoFile.getName();

                // A case-insensitive match means the file is already in the save folder, so the
                // copy is skipped and the original path is uploaded.
                if (!videoPath.equalsIgnoreCase(savePath)) {
                    uploadPath = savePath.toString();
                    boolean copyResult = FileUtils.fileCopy(videoPath,
                            uploadPath);

                    // Exactly one callback method runs per attempt, and it runs on this worker
                    // thread.
                    if (callback != null) {
                        if (copyResult) {
                            callback.onSuccess(uploadPath);
                        } else {
                            callback.onFail();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(uploadPath);
                    }
                }

                android.util.Log.e("XXXC", "saveFile " + savePath);
                android.util.Log.e("XXXC", "videoFile " + videoFile);
                android.util.Log.e("XXXC", "uploadPath " + uploadPath);
            }
        }).start();
    }

    /**
     * Closes the dialog, sets the UPLOAD_ACTION result carrying the JSON, finishes, then clears
     * cached files.
     */
    private void setResultFinish(String uploadJsonStr) {
        closeProgressDialog();

        Intent data = new Intent(VHelper.UPLOAD_ACTION);
        data.putExtra("data", uploadJsonStr);//上传 json string

        setResult(RESULT_OK, data);
        finish();

        FileUtils.clearCacheFile();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with request code 1000 are handled; anything else leaves the
        // current video playing.
        if (resultCode == RESULT_OK && requestCode == 1000) {

            // A returned intent without a path is forwarded as this activity's own result and
            // closes it; a null intent keeps the old path and reloads it.
            if (data != null) {
                videoPath = data.getStringExtra("video_path");
                if (TextUtils.isEmpty(videoPath)) {
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
            }

            video.setVideoPath(videoPath);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (video != null) {
            // Also provides the first start after onCreate sets the path.
            video.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing keeps the position, so onResume continues from it.
        if (video != null && video.isPlaying()) {
            video.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (video != null) {
            // Releases the player and then cancels any unfinished upload before the base teardown.
            video.stopPlayback();
        }

        if (requester != null) {
            requester.cancel();
        }

        super.onDestroy();
    }

    /**
     * Reports the outcome of the save-folder copy back to the upload click handler.
     */
    interface SaveFileCallback {
        void onSuccess(String path);

        void onFail();
    }
}
