/*
 * Renders a template into a video file and reports the outcome. prepare builds the timeline source
 * from the material and the given output paths. It must run before startExport, which builds the
 * timeline, configures a MediaExporter from remote config values and starts it into a new output
 * path. Exporter callbacks reach an ExportListener on the main thread, and success hands over a
 * VideoAssetImpl for the file. Start, success, error and pause each send analytics, timed from the
 * startTime set in startExport; cancel releases the exporter.
 */
package melrelor.export2;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.mediakit.core.MediaExporter;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;
import com.jalnelix.android.lib.media.ugckit.utils.VideoPathUtil;
import com.jalnelix.android.lib.media.ugckit.utils.VideoReportUtil;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.scene.TimelineBuilder;

public class CoverExporter implements Cancellable2 {

    private TimelineBuilder templateSource;

    private MediaExporter exporter;

    /**
     * Kept after startExport because buildAsset reads its duration when the export succeeds.
     */
    private Timeline2 renderer;

    /**
     * Set just before the exporter starts; buildAsset and reportVideoInfo both read it afterwards.
     */
    private String outputPath;
    //内部合成耗时UT统计
    private long startTime;

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    public void prepare(ArrayList<String> outputPaths, TemplateMaterial material) {
        templateSource = new TimelineBuilder(material);
        templateSource.applyMutablePaths(outputPaths);
    }


    public void applyDuration(TemplateMaterial material, long duration) {
        // A static call that acts on the material itself, not on templateSource, so it does not
        // depend on prepare having run.
        TimelineBuilder.appendAudioMaterial(material, duration);
    }

    public void startExport(ExportListener listener) {
        trackStart();
        // templateSource is null unless prepare was called first, so this line needs prepare to
        // have run.
        renderer = templateSource.buildTimeline();
        // Each setting comes from remote config with a local default: the device list defaults to
        // empty, the MIME type to video/hevc and the boolean to false; the resolution code comes
        // from resolveEncodeResolution.
        List<String> muteBlackListDevice = CloudConfig2.getList("exportModeWhiteList", new ArrayList<String>());
        MediaExporter.setDeviceModels(muteBlackListDevice);
        String mimeType = CloudConfig2.getString("encodeMimeType", "video/hevc");
        boolean needRetryWithEncodeFallbackSoft = CloudConfig2.getBoolean("exportBlockRetry", false);
        exporter = new MediaExporter(renderer);
        exporter.setInputPath(mimeType);
        exporter.setMuted(needRetryWithEncodeFallbackSoft);
        exporter.setRotation(resolveEncodeResolution());
        exporter.setListener(new MediaExporter.ExportListener() {

            @Override
            public void onSourceFinished() {
                // Calls the interface's default implementation, then reports one analytics event
                // tagged with the template scene.
                MediaExporter.ExportListener.super.onSourceFinished();
                Map<String, Object> args = new HashMap<>(1);
                args.put("scene", "template");
                WDUT.trackClickEvent("video_export_retry", args);

            }
            @Override
            public void onStart() {
                // Each callback checks the thread: on the main thread the listener is called
                // directly, otherwise the call is posted through mainHandler and runs later.
                if (listener != null) {
                    if (isMainThread()) {
                        listener.onFinish();
                    } else {
                        runOnMain(new Runnable() {

                            public void run() {
                                listener.onFinish();
                            }
                        });
                    }
                }
            }

            @Override
            public void onProgress(final float progress) {
                if (listener != null) {
                    if (isMainThread()) {
                        // Progress is multiplied by 100 before it reaches the listener, so 0.42
                        // arrives as 42.
                        listener.onProgress(progress * 100);
                    } else {
                        runOnMain(new Runnable() {

                            public void run() {
                                listener.onProgress(progress * 100);
                            }
                        });
                    }
                }
            }

            @Override
            public void onComplete() {
                if (listener != null) {
                    if (isMainThread()) {
                        notifyResult(listener, null);
                    } else {
                        runOnMain(new Runnable() {
                            public void run() {
                                notifyResult(listener, null);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(final Exception e) {
                if (listener != null) {
                    if (isMainThread()) {
                        notifyResult(listener, e);
                    } else {
                        runOnMain(new Runnable() {

                            public void run() {
                                notifyResult(listener, e);
                            }
                        });
                    }
                }
            }

            @Override
            public void onPause() {
                // A pause from the exporter is reported as an end event with result 1.
                reportCancelled();
            }

            @Override
            public void onRelease() {

            }


        });
        // The path is set after the listener, and start7 is the last step, so every field the
        // callbacks use is already in place.
        outputPath = VideoPathUtil.createOutputPath();
        exporter.setOutputPath(outputPath);
        exporter.start7();
    }

    private void notifyResult(ExportListener listener, Exception e) {
        if (e != null) {
            // Every error reaches the listener with code 0 and the exception's message.
            listener.onError(0, e.getMessage());
            reportExportError(e);
        } else {
            listener.onSuccess(buildAsset());
            // Info reporting is scheduled only after onSuccess returns.
            scheduleInfoReport();
        }
    }

    private VideoAssetImpl buildAsset() {
        String output = outputPath;
        VideoAssetImpl asset = new VideoAssetImpl();
        asset.setEditState(1);
        // The thumbnail path is derived from the output path, and the duration is the rendered
        // timeline's duration as a string.
        asset.setThumbnailImagePath(VideoPathUtil.getThumbnailPath(output));
        asset.setDuration(String.valueOf(renderer.getDuration()));
        asset.setOutputPath(output);
        return asset;
    }


    private void trackStart() {
        startTime = System.currentTimeMillis();
        Map<String, Object> args = new HashMap<>();
        args.put("videoSessionId", SessionUTUtil.getSessionId());
        args.put("mediaSessionId", SessionUTUtil.getSessionId());
        args.put("editType", CloudConfig2.getBoolean("wdsdkEnable", false) ? 1 : 0);
        args.put("videoFrom", 3);
        VideoReportUtil.report("coverGenerateUploadVideoStart", args);

    }


    private void scheduleInfoReport() {
        // The duration is measured here on the main thread, before the async work, so the time
        // spent reading metadata is not counted.
        final long duration = System.currentTimeMillis() - startTime;
        AsyncRunner.runAsync(() -> {
            reportVideoInfo(duration);
        });


    }

    private void reportVideoInfo(final long duration) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(outputPath);
        // Each metadata key is read and reported in its own try block, so one failing key does not
        // stop the others; width and height share one block.
        try {
            VideoReportUtil.report("vInfoFps", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            VideoReportUtil.report("vInfoBitrate", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            VideoReportUtil.report("vInfoSize", retriever.extractMetadata(34));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            VideoReportUtil.report("vInfoDuration", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            VideoReportUtil.report("vInfoWidth", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            VideoReportUtil.report("vInfoHeight", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The retriever is released once all keys are read, before the end event is reported.
        try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
        Map<String, Object> args = new HashMap<>();
        args.put("videoSessionId", SessionUTUtil.getSessionId());
        args.put("mediaSessionId", SessionUTUtil.getSessionId());
        args.put("editType", CloudConfig2.getBoolean("wdsdkEnable", false) ? 1 : 0);
        args.put("videoFrom", 3);
        // result 0 and videoProcessResult "0" go with success; the pause path reports result 1 and
        // errors report result "-1", all under the same event name.
        args.put("result", 0);
        args.put("duration", duration);
        args.put("videoProcessResult", "0");
        VideoReportUtil.report("coverGenerateUploadVideoEnd", args);
    }

    private void reportCancelled() {
        long duration = System.currentTimeMillis() - startTime;
        Map<String, Object> args = new HashMap<>();
        args.put("videoSessionId", SessionUTUtil.getSessionId());
        args.put("mediaSessionId", SessionUTUtil.getSessionId());
        args.put("editType", CloudConfig2.getBoolean("wdsdkEnable", false) ? 1 : 0);
        args.put("duration", duration);
        args.put("videoFrom", 3);
        args.put("result", 1);
        VideoReportUtil.report("coverGenerateUploadVideoEnd", args);
    }

    private void reportExportError(Exception e) {
        long duration = System.currentTimeMillis() - startTime;
        Map<String, Object> args = new HashMap<>();
        args.put("videoSessionId", SessionUTUtil.getSessionId());
        args.put("mediaSessionId", SessionUTUtil.getSessionId());
        args.put("editType", CloudConfig2.getBoolean("wdsdkEnable", false) ? 1 : 0);
        args.put("reason", e.getMessage());
        args.put("duration", duration);
        args.put("videoProcessResult", "1");
        args.put("videoFrom", 3);
        args.put("result", "-1");
        VideoReportUtil.report("coverGenerateUploadVideoEnd", args);
    }

    @Override
    public void cancel() {
        // Does nothing when startExport has not run, since the exporter is only created there.
        if (exporter != null) {
            exporter.release();
        }
    }

    private boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public interface ExportListener {

        void onFinish();

        void onProgress(float percent);

        void onError(int code, String msg);

        void onSuccess(VideoAssetImpl asset);
    }

    private int resolveEncodeResolution() {
        // "720p" and any unrecognized value map to 2, and "1080p" maps to 3.
        String encodeResolution = CloudConfig2.getString("encodeVideoResolution", "720p");
        if ("720p".equals(encodeResolution)) {
            return 2;
        }
        if ("1080p".equals(encodeResolution)) {
            return 3;
        }
        return 2;
    }
}
