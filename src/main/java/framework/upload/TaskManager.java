package framework.upload;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.video.base.VideoCoreBuilder;
import com.jalnelix.android.lib.video.base.bean.TailWaterMarkBean;
import com.jalnelix.android.lib.video.base.bean.UploadVideoBean;
import com.jalnelix.android.lib.video.base.bean.WaterMarkBean;
import com.jalnelix.android.lib.video.tx.app.TxVideoConfig;
import com.jalnelix.android.lib.video.tx.cover.CoverManager;
import com.jalnelix.android.lib.video.tx.edit.VideoEditManager;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The older editor's last step: generates the edited video (with its water marks) from the shared
 * editor, uploads it and its cover through the app's upload, and tells the settings' listener and
 * the callback how it went.
 */
public class TaskManager {

    public interface Callback {
        void onAllFinished();
    }

    private static TaskManager instance;

    private TXVideoEditer editer;
    private UploadHandle uploadHandle;
    private volatile boolean cancelled;

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * Runs the settings: the video from uploadSettings' editor and path, to its output folder; the
     * water marks and whether to upload come from waterMarkSettings when given.
     */
    public void start(final VideoSettings settings, VideoSettings waterMarkSettings, final Callback callback) {
        cancelled = false;
        final VideoSettings marks = waterMarkSettings != null ? waterMarkSettings : settings;
        editer = VideoEditManager.getInstance().getVideoEditer();
        for (WaterMarkBean waterMark : marks.getWaterMarks()) {
            editer.setWaterMark(waterMark.bitmap, waterMark.rect);
        }
        for (TailWaterMarkBean tail : marks.getTailWaterMarks()) {
            editer.setTailWaterMark(tail.bitmap, tail.rect, tail.durationSeconds);
        }
        final File output = new File(settings.getOutputDir(), "tx_video_" + System.currentTimeMillis() + ".mp4");
        editer.setVideoGenerateListener(new TXVideoEditer.TXVideoGenerateListener() {
            @Override
            public void onGenerateProgress(float progress) {
                if (settings.getGenerateListener() != null) {
                    settings.getGenerateListener().onGenerateProgress(progress);
                }
            }

            @Override
            public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
                if (settings.getGenerateListener() != null) {
                    settings.getGenerateListener().onGenerateComplete(result);
                }
                if (cancelled) {
                    return;
                }
                if (result.retCode != 0) {
                    stop(settings);
                    return;
                }
                settings.setLocalPath(output.getPath());
                if (marks.shouldUpload() || settings.shouldUpload()) {
                    uploadVideo(settings, marks.shouldUploadCover(), output, callback);
                } else {
                    finish(settings, callback);
                }
            }
        });
        editer.generateVideo(settings.getResolution(), output.getPath());
    }

    private void uploadVideo(final VideoSettings settings, final boolean uploadCover, final File video, final Callback callback) {
        settings.getUploadListener().onMessage("视频上传中...");
        final VideoCoreBuilder builder = TxVideoConfig.getInstance().getCoreBuilder();
        Map<String, String> params = new HashMap<>(3);
        params.put("gifFps", String.valueOf(builder.getGifBuilder().getGifFps()));
        params.put("gifDuration", String.valueOf(builder.getGifBuilder().getGifDuration()));
        params.put("gifStart", String.valueOf(CoverManager.getInstance().getCoverPosition()));
        uploadHandle = VideoUploadFactory.create(settings.getContext(), video, builder.getScope(), params, new UploadCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                UploadVideoBean bean = new UploadVideoBean();
                bean.vid = result.getString("vid");
                bean.videoUrl = result.getString("url");
                bean.gifUrl = result.getString("gifUrl");
                bean.cover_url = result.getString("thumbnail");
                bean.scope = builder.getScope();
                bean.duration = String.valueOf(VideoEditManager.getInstance().getVideoDuration() / 1000);
                bean.size = String.valueOf(video.length());
                bean.videoFilePath = video.getPath();
                settings.setVideoInfo(bean);
                settings.getUploadListener().onVideoSaved(settings);
                if (uploadCover) {
                    uploadCover(settings, video, callback);
                } else {
                    succeed(settings, callback);
                }
            }

            @Override
            public void onError(int code, String error, String exceptionMsg) {
                settings.getUploadListener().onVideoUploadFailed();
                stop(settings);
            }
        });
    }

    /** The frame at the picked cover time, uploaded as the video's cover. */
    private void uploadCover(final VideoSettings settings, File video, final Callback callback) {
        File cover = saveCoverFrame(video, CoverManager.getInstance().getCoverPosition());
        if (cover == null) {
            succeed(settings, callback);
            return;
        }
        settings.getUploadListener().onMessage("封面上传中...");
        uploadHandle = ImageUploadTaskFactory.create(settings.getContext(), cover,
                TxVideoConfig.getInstance().getCoreBuilder().getScope(), new UploadCallback() {
                    @Override
                    public void onSuccess(String url, String innerUrl) {
                        settings.getVideoInfo().cover_url = url;
                        settings.getVideoInfo().setUploadCoverSuccess(true);
                        succeed(settings, callback);
                    }

                    @Override
                    public void onFailure(UploadException e) {
                        settings.getUploadListener().onCoverUploadFailed();
                        stop(settings);
                    }
                });
    }

    private static File saveCoverFrame(File video, long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getPath());
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000);
            if (frame == null) {
                return null;
            }
            File cover = new File(video.getParent(), video.getName() + ".jpg");
            try (OutputStream out = new FileOutputStream(cover)) {
                if (!frame.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    return null;
                }
            }
            return cover;
        } catch (RuntimeException | IOException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void succeed(VideoSettings settings, Callback callback) {
        settings.setSuccess(true);
        settings.getUploadListener().onUploadSucceeded(settings);
        finish(settings, callback);
    }

    /** The run is done: the page hears it and the callback closes it. */
    private void finish(VideoSettings settings, Callback callback) {
        if (cancelled) {
            return;
        }
        stop(settings);
        callback.onAllFinished();
    }

    /** The run ends here; after a failure the page stays, to try again. */
    private void stop(VideoSettings settings) {
        settings.getUploadListener().onUploadCompleted(settings);
        settings.getUploadListener().onDismiss();
    }

    /** Stops the run: the editor's generation and the upload in progress; nothing more is heard. */
    public void cancel() {
        cancelled = true;
        if (editer != null) {
            editer.cancel();
        }
        if (uploadHandle != null) {
            uploadHandle.cancel();
        }
    }

    /** Lets go of the editor and the upload after a finished run. */
    public void release() {
        editer = null;
        uploadHandle = null;
    }
}
