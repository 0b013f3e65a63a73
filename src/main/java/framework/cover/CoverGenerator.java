/*
 * Turns a set of material file paths, laid out by a template, into one exported video and reports
 * the outcome to a caller's callback, with tracking events around the run. `prepare` builds a
 * `TemplateComposer`, and `generate` then asks it for a render context, wraps that in a
 * `MediaExporter` writing to a newly created output path, and starts it. Exporter events are
 * relayed to `CoverCallback` on the main thread. A start timestamp taken in `generate` is shared
 * by the end, cancel and error events to report elapsed milliseconds. `prepare` must run before
 * `generate`, and `cancel` does nothing until `generate` has created an exporter.
 */
package framework.cover;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.media.base.ConfigUtil2;
import com.jalnelix.android.lib.media.base.util.TaskRunner;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.mediakit.core.render.MediaContext;
import com.jalnelix.android.lib.media.ugckit.utils.VideoUtTracker;
import com.jalnelix.android.lib.media.ugckit.utils.VideoFrameExtractor;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;

import framework.audio.MediaExporter;
import framework.timeline.TemplateComposer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 封面生成器，将一组素材导出为一个视频
 */
public class CoverGenerator implements Cancellable {

    /**
     * Created by `prepare`; `generate` calls `createContext` on it, so calling `generate` first
     * fails on a null composer.
     */
    private TemplateComposer composer;
    /**
     * Render context obtained in `generate`; `buildAsset` later reads its duration for the
     * returned asset.
     */
    private MediaContext renderer;
    private MediaExporter encoder;
    /**
     * Output file chosen in `generate` and read afterwards by `buildAsset` and `reportVideoInfo`,
     * so a second `generate` replaces the path the first run's reporting would read.
     */
    private String videoPath;
    /**
     * Wall-clock milliseconds set by `recordStart`; each end, cancel and error event subtracts it
     * from the current time to get the run's duration.
     */
    private long startTime;
    /**
     * Bound to the main looper, so anything `runOnMain` posts executes on the UI thread whichever
     * thread posted it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 准备导出素材
     */
    public void prepare(ArrayList<String> paths, TemplateMaterial material) {
        // Each call builds a fresh composer from the template, replacing any earlier one, and
        // hands it the material paths.
        composer = new TemplateComposer(material);
        composer.prepare(paths);
    }

    /**
     * 计算素材显示时长
     */
    public void applyDuration(TemplateMaterial material, long duration) {
        // Static helper on `TemplateComposer` that works on the material alone; it does not use
        // this instance's composer, so it may be called before or without `prepare`.
        TemplateComposer.applyDuration(material, duration);
    }

    /**
     * 开始导出
     */
    public void generate(CoverCallback callback) {

        // Taken before the context and exporter are built, so the reported duration covers setup
        // as well as encoding.
        recordStart();

        renderer = composer.createContext();

        encoder = new MediaExporter(renderer);
        // Every relaying method below runs the callback directly when already on the main thread
        // and posts it through `mainHandler` otherwise, so `CoverCallback` methods always run on
        // the main thread.
        encoder.setExportListener(new MediaExporter.ExportListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onRelease() {
                if (callback != null) {
                    if (isMainThread()) {
                        callback.onStart();
                    } else {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onStart();
                            }
                        });
                    }
                }
            }

            @Override
            public void onProgress(float progress) {
                if (callback != null) {
                    if (isMainThread()) {
                        // Scaled by 100, so an exporter value of 0.25 reaches the callback as 25.
                        callback.onProgress(progress * 100);
                    } else {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(progress * 100);
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    if (isMainThread()) {
                        notifyResult(callback, null);
                    } else {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                notifyResult(callback, null);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(final Exception error) {
                if (callback != null) {
                    if (isMainThread()) {
                        notifyResult(callback, error);
                    } else {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                notifyResult(callback, error);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFinish() {
                recordCancel();
            }

        });
        // A new path is created for every run and set before `play` so that the exporter writes to
        // the same file `buildAsset` and `reportVideoInfo` later read.
        videoPath = VideoFrameExtractor.createVideoPath();
        encoder.setOutputPath(videoPath);
        encoder.play();
    }

    /**
     * A null error is the success path: the asset is built and the end event tracked; otherwise
     * `onError` gets code 0 with the exception's message, followed by the error event.
     */
    private void notifyResult(final CoverCallback callback, Exception error) {
        if (error != null) {
            callback.onError(0, error.getMessage());
            recordError(error);
        } else {
            callback.onSuccess(buildAsset());
            recordEnd();
        }
    }

    /**
     * Marks the asset with edit state 1, reads the width from the finished file, takes the
     * duration from the render context as a string, and points the asset at the output path.
     */
    private VideoAssetImpl buildAsset() {

        String path = videoPath;
        VideoAssetImpl asset = new VideoAssetImpl();
        asset.setEditState(1);
        asset.setVideoWidth(VideoFrameExtractor.getVideoWidth(path));
        asset.setDuration(String.valueOf(renderer.getDuration()));
        asset.setOutputPath(path);

        return asset;
    }

    private void recordStart() {
        startTime = System.currentTimeMillis();
        final Map<String, Object> map = new HashMap<>();
        map.put("videoSessionId", SessionUTUtil.getSessionId());
        map.put("mediaSessionId", SessionUTUtil.getSessionId());
        // 1 when the `wdsdkEnable` config flag is set, 0 otherwise (default false); the other
        // events compute it the same way.
        map.put("editType", ConfigUtil2.getBoolean("wdsdkEnable", false) ? 1 : 0);
        map.put("videoFrom", 3);
        VideoUtTracker.trackEventWithParams("coverGenerateUploadVideoStart", map);
    }

    private void recordEnd() {
        final long uploadDuration = System.currentTimeMillis() - startTime;
        // Elapsed time is fixed here before the task is queued, so any wait before `TaskRunner`
        // runs it is not counted; the file's metadata is read inside the task.
        TaskRunner.execute(() -> reportVideoInfo(uploadDuration));
    }

    private void reportVideoInfo(long uploadDuration) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        // Each metadata read has its own try block, so a failure on one key still lets the
        // remaining keys be stored as session parameters.
        try {
            VideoUtTracker.putSessionParam("vInfoFps", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE));
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        try {
            VideoUtTracker.putSessionParam("vInfoBitrate", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        try {
            VideoUtTracker.putSessionParam("vInfoSize", retriever.extractMetadata(34));
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        try {
            VideoUtTracker.putSessionParam("vInfoDuration", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        try {
            VideoUtTracker.putSessionParam("vInfoWidth", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            VideoUtTracker.putSessionParam("vInfoHeight", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        // Released only after every read, and before the end event is sent.
        retriever.release();
        final Map<String, Object> map = new HashMap<>();
        map.put("videoSessionId", SessionUTUtil.getSessionId());
        map.put("mediaSessionId", SessionUTUtil.getSessionId());
        map.put("editType", ConfigUtil2.getBoolean("wdsdkEnable", false) ? 1 : 0);
        map.put("videoFrom", 3);
        map.put("result", 0); // 上传成功为 0 ， 上传失败为 -1，用户取消为 1
        map.put("duration", uploadDuration); // 上传耗时，单位为 ms
        map.put("videoProcessResult", "0"); // 视频处理结果，合成成功为 0，合成失败为 1
        VideoUtTracker.trackEventWithParams("coverGenerateUploadVideoEnd", map);
    }

    private void recordCancel() {
        // The cancel event carries result 1 and omits `videoProcessResult` and `reason`.
        final long uploadDuration = System.currentTimeMillis() - startTime;
        final Map<String, Object> map = new HashMap<>();
        map.put("videoSessionId", SessionUTUtil.getSessionId());
        map.put("mediaSessionId", SessionUTUtil.getSessionId());
        map.put("editType", ConfigUtil2.getBoolean("wdsdkEnable", false) ? 1 : 0);
        map.put("duration", uploadDuration);
        map.put("videoFrom", 3);
        map.put("result", 1);
        VideoUtTracker.trackEventWithParams("coverGenerateUploadVideoEnd", map);
    }

    private void recordError(Exception error) {
        long uploadDuration = System.currentTimeMillis() - startTime;
        final Map<String, Object> map = new HashMap<>();
        map.put("videoSessionId", SessionUTUtil.getSessionId());
        map.put("mediaSessionId", SessionUTUtil.getSessionId());
        map.put("editType", ConfigUtil2.getBoolean("wdsdkEnable", false) ? 1 : 0);
        map.put("reason", error.getMessage()); // 上传失败情况错误原因
        map.put("duration", uploadDuration); // 上传耗时，单位为 ms
        map.put("videoProcessResult", "1"); // 视频处理结果，合成成功为 0，合成失败为 1
        map.put("videoFrom", 3);
        // Stored as the string "-1", while the success and cancel events store integers 0 and 1
        // under the same key.
        map.put("result", "-1"); // 上传成功为 0 ， 上传失败为 -1，用户取消为 1
        VideoUtTracker.trackEventWithParams("coverGenerateUploadVideoEnd", map);
    }

    /**
     * Has no effect unless `generate` has already created the exporter.
     */
    @Override
    public void cancel() {
        if(encoder!=null) {
            // 丢弃、结束
            encoder.resume();
        }
    }

    /**
     * @return 判断现在线程是否为主线程
     */
    private boolean isMainThread() {
        // True only on the thread that owns the main looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public interface CoverCallback {
        void onStart();
        void onProgress(float progress);
        void onError(int code, String message);
        void onSuccess(VideoAssetImpl videoAsset);
    }

}
