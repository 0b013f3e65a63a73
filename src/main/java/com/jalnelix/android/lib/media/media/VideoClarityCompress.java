/*
 * Re-encodes a video to a smaller file when its frame has more pixels than a chosen limit.
 * compressVideo checks that the file exists, then reads width, height and duration with
 * MediaMetadataRetriever. It reports -1001 for a missing file, -1011 for unparsable metadata,
 * -1002 when the frame is within the limit and -1010 when reading fails. Otherwise it builds a
 * one-clip Timeline2 in display orientation, configures a MediaExporter from CloudConfig2 keys and
 * writes into the app movies folder. Exporter events are relayed to the callback, with -1003 on
 * export failure; compress always uses the 720P limit.
 */
package com.jalnelix.android.lib.media.media;

import android.media.MediaMetadataRetriever;

import androidx.annotation.IntDef;

import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.base.util.CacheFileManager;
import com.jalnelix.android.lib.media.mediakit.core.MediaExporter;
import com.jalnelix.android.lib.media.mediakit.core.render.TrimmableClip;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;
import com.jalnelix.android.lib.media.util.MediaEventLogger;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import melrelor.media2.MediaFile;

public class VideoClarityCompress implements ClarityCompressor {
    // 1080P 像素数量
    public static final int PIXELS_1080P = 1920 * 1080;
    // 720P 像素数量
    public static final int PIXELS_720P = 1280 * 720;
    // 540P 像素数量
    public static final int PIXELS_540P = 960 * 540;

    /**
     * Lets lint restrict annotated int parameters to the three pixel-count constants; with SOURCE
     * retention nothing of the check remains at run time.
     */
    @IntDef({PIXELS_1080P, PIXELS_720P, PIXELS_540P})
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface CLARITY_ENUM {}

    /**
     * 核心压缩方法
     *
     * @param videoPath 待压缩的视频路径
     * @param callback  压缩回调
     */
    @Override
    public void compress(String videoPath, CompressCallback2 callback) {
        // With the 720P limit a 1280x720 source (921,600 pixels) is not compressed and gets -1002,
        // while 1920x1080 (2,073,600) is.
        compressVideo(videoPath, PIXELS_720P, callback);
    }

    /**
     * 核心压缩方法
     *
     * @param videoPath 待压缩的视频路径
     * @param pixels    压缩清晰度
     * @param callback  压缩回调
     */
    void compressVideo(String videoPath, @CLARITY_ENUM int pixels, CompressCallback2 callback) {
        // 判断文件是否存在
        File file = new File(videoPath);
        // A missing file gets its own code, -1001, instead of reaching the retriever and ending up
        // as the generic -1010 from the catch below.
        if (!file.exists()) {
            if (callback != null) {
                callback.onError(-1001, "source file not exists.");
            }
            return;
        }
        // 判断文件分辨率大于设定值
        String videoWidth = null;
        String videoHeight = null;
        String videoDuration = null;
        // Created outside the try so the finally block can release it on every exit path.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            videoDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // 视频元数据合法性判断
            if (!isMetadataValid(videoWidth, videoHeight, videoDuration, pixels)) {
                if (callback != null) {
                    callback.onError(-1011, "video meta data is illegal.");
                }
                return;
            }
            // 视频分辨率达标判断
            if (!isOverPixelLimit(videoWidth, videoHeight, pixels)) {
                if (callback != null) {
                    callback.onError(-1002, "source file not compressed.");
                }
                return;
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(-1010, "get video meta data failed.");
            }
            return;
        } finally {
            // Runs on each return from the try, including the three early error returns, so the
            // retriever is released once; an exception from release is swallowed so it cannot
            // replace an error already sent.
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        // 视频旋转 90 或 270 度时交换宽高
        MediaFile mediaFile = new MediaFile(videoPath);
        int rotation = mediaFile.getRotation();
        Integer width = null;
        Integer height = null;
        // Metadata gives stored dimensions; for a quarter turn the displayed frame is transposed,
        // so a 1920x1080 stream tagged 90 yields a 1080-wide, 1920-tall timeline.
        if (rotation == 90 || rotation == 270) {
            width = Integer.valueOf(videoHeight);
            height = Integer.valueOf(videoWidth);
        } else {
            width = Integer.valueOf(videoWidth);
            height = Integer.valueOf(videoHeight);
        }

        // The whole source becomes a single clip starting at 0 and lasting the metadata duration,
        // so nothing is trimmed.
        TrimmableClip trim = new TrimmableClip();
        trim.setSource(mediaFile);
        Timeline2 timeLine = new Timeline2(width, height);
        timeLine.getRootNode().addChild(trim);
        timeLine.setStartTime(0);
        timeLine.computeDuration(Integer.valueOf(videoDuration));

        // The device list from remote config, empty when the key is absent, is set on
        // MediaExporter as a class-wide setting before the exporter is built.
        MediaExporter.setDeviceModels(CloudConfig2.getList("exportModeWhiteList", new ArrayList<>()));

        // 开始编码
        MediaExporter exporter = new MediaExporter(timeLine);
        String encodeMimeType = CloudConfig2.getString("encodeMimeType", "video/hevc");
        exporter.setInputPath(encodeMimeType);
        boolean exportBlockRetry = CloudConfig2.getBoolean("exportBlockRetry", false);
        exporter.setMuted(exportBlockRetry);
        exporter.setRotation(getEncodeResolution());

        // 输出文件
        final String name = "compress_output_" + file.getName();
        // Output is named after the source file, so sources with the same file name in different
        // folders map to the same output path.
        final File outputFile = new File(CacheFileManager.getAppMoviesPath(), name);
        exporter.setOutputPath(outputFile.getAbsolutePath());

        exporter.setListener(new MediaExporter.ExportListener() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onProgress(float progress) {
                // Progress is forwarded only when the callback also implements ProgressCallback;
                // instanceof is false for null, so no separate null check is needed.
                if (callback instanceof ProgressCallback) {
                    ((ProgressCallback) callback).onProgress(progress);
                }
            }

            @Override
            public void onPause() {
                if (exporter != null) {
                    exporter.release();
                }
            }

            // The output file is handed to the callback first, then the exporter's resources are
            // released.
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onSuccess(outputFile);
                }
                if (exporter != null) {
                    exporter.release();
                }
            }

            @Override
            public void onRelease() {

            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(-1003, "video compress failed.");
                    reportError(String.valueOf(-1003), "video compress failed.");
                }
                if (exporter != null) {
                    exporter.release();
                }
            }
        });

        // 开始执行编码
        exporter.start7();
    }

    /**
     * Sends code and message as a video_compress_error event; the numeric code travels as a
     * string.
     */
    private void reportError(String errorCode, String errorMsg){
        Map<String, Object> map = new HashMap<>();
        map.put("errorCode", errorCode);
        map.put("errorMsg", errorMsg);
        MediaEventLogger.logEvent("video_compress_error", map);
    }

    /**
     * 是否超出指定分辨率
     */
    private boolean isOverPixelLimit(String videoWidth, String videoHeight, @CLARITY_ENUM int pixels) {
        // Any parse failure counts as not over the limit. At 540P, 1280x720 gives 921,600 >
        // 518,400, so it returns true.
        try {
            Integer pixelTotal = Integer.valueOf(videoWidth) * Integer.valueOf(videoHeight);
            return pixelTotal > pixels;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 媒体元数据合法性判断
     */
    private boolean isMetadataValid(String videoWidth, String videoHeight, String videoDuration, @CLARITY_ENUM int pixels) {
        // Only checks that each string parses; NumberFormatException, also thrown for null, makes
        // the result false.
        try {
            Integer.valueOf(videoWidth);
            Integer.valueOf(videoHeight);
            Long.valueOf(videoDuration);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 获取编码的分辨率
     */
    private int getEncodeResolution() {
        // 1080p maps to 3; 720p, any other value or a missing key maps to 2.
        String resolution = CloudConfig2.getString("encodeVideoResolution", "720p");
        if ("720p".equals(resolution)) {
            return 2;
        } else if ("1080p".equals(resolution)) {
            return 3;
        }
        return 2;
    }
}
