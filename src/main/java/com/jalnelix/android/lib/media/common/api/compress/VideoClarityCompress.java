/*
 * Compresses a video by exporting it again, but only when the source's pixel count is above a cap.
 * compressVideo2 fixes the cap at 720p and hands off to compressVideo. compressVideo checks that
 * the file exists, reads the width, height and duration with MediaMetadataRetriever, and sends
 * each early failure to the callback as its own error code. Otherwise it builds a one-clip
 * Timeline2 at the source width and height, starts a MediaExporter that writes into the movies
 * directory, and passes the export events on to the callback.
 */
package com.jalnelix.android.lib.media.common.api.compress;

import android.media.MediaMetadataRetriever;

import com.jalnelix.android.lib.media.mediakit.core.MediaExporter;
import com.jalnelix.android.lib.media.mediakit.core.render.TrimmableClip;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import melrelor.media2.MediaFile;
import melrelor.storage.StorageDirs;

/**
 * 视频压缩：按清晰度调整
 */
public class VideoClarityCompress implements IVideoCompressor {

    /**
     * Each cap is compared against width × height, e.g. 1920 × 1080 = 2073600 pixels.
     */
    public static final int PIXELS_1080P = 1920 * 1080;//峰值不可大于此像素
    public static final int PIXELS_960X540 = 960 * 540;//峰值不可大于此像素
    public static final int PIXELS_720P = 1280 * 720;//峰值不可大于此像素

    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.SOURCE)
    public @interface CLARITY_ENUM {}

    public VideoClarityCompress() {
    }

    @Override
    public void compressVideo2(final String source , final OnCompressCallback callback) {
        // The 720p cap is 921600 pixels, so a 1920×1080 source goes on to export, while a 1280×720
        // source gets -1002.
        compressVideo(source , PIXELS_720P , callback);
    }

    /**
     * Every outcome is reported only through the callback, which may be null. The codes are -1001
     * for a missing file, -1011 for unparseable metadata, -1002 when the source is not above the
     * cap, -1010 when the retriever throws, and -1003 when the export fails.
     */
    void compressVideo(final String source , final int pixels , final OnCompressCallback callback) {
        File file = new File(source);//源文件
        if (!file.exists()) {
            if (callback != null) {
                callback.onError(-1001 , "source file not exists.");
            }
            return;
        }

        //判断是否需要压缩 若清晰度不超出最大值 直接回调错误
        String width;
        String height;
        String aduration;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(source);
            width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);//视频宽度
            height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);//视频高度
            aduration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//视频时长
            // This must run before isOversized, because isOversized returns false on a parse
            // failure, and that would be reported as -1002 instead of -1011.
            if(!hasValidMetadata(width , height , aduration , pixels)) {
                //元数据非法值
                if (callback != null) {
                    callback.onError(-1011 , "video meta data is illegal.");
                }
                return;
            }
            if (!isOversized(width , height , pixels)) {
                if (callback != null) {
                    callback.onError(-1002 , "source file not compressed.");
                }
                return;
            }
        } catch (Exception e) {
            //异常
            if (callback != null) {
                callback.onError(-1010 , "get video meta data failed.");
            }
            return;
        } finally {
            try {
                // The finally block releases the retriever on every path, including the early
                // returns, and ignores any failure from the release itself.
                retr.release();
            } catch (Exception e) {}
        }

        //调整清晰度
        MediaFile srcMediaFile = new MediaFile(source);//原文件
        TrimmableClip clip = new TrimmableClip();//裁剪类
        clip.setSource(srcMediaFile);
        // These strings already passed hasValidMetadata's Integer parse, so this parse of width
        // and height does not fail.
        Timeline2 timeline = new Timeline2(Integer.valueOf(width) , Integer.valueOf(height));//时间轴
        timeline.getRootNode().addChild(clip);
        timeline.setStartTime(0);//起始时间为0
        // The duration is the retriever's METADATA_KEY_DURATION value, which is in milliseconds.
        timeline.computeDuration(Integer.valueOf(aduration));
        final MediaExporter exporter = new MediaExporter(timeline);//媒体导出类
        // For example, a.mp4 becomes compress_output_a.mp4, so sources with the same name map to
        // the same output path.
        final String fileName = "compress_output_" + file.getName();//目标文件名
        final File outputFile = new File(StorageDirs.getMoviesDir() , fileName);//目标地址
        exporter.setOutputPath(outputFile.getAbsolutePath());//导出路径
        exporter.setListener(new MediaExporter.ExportListener() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onProgress(float v) {
                // Progress is passed on only when the callback also implements ProgressCallback;
                // the instanceof test is false for null.
                if (callback instanceof IVideoCompressor.ProgressCallback) {
                    ((IVideoCompressor.ProgressCallback) callback).onProgress(v);
                }
            }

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
            public void onPause() {
                if (exporter != null) {
                    exporter.release();
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(-1003 , "video compress failed.");
                }
                if (exporter != null) {
                    exporter.release();
                }
            }

            @Override
            public void onRelease() {
            }
        });
        // Results reach the caller only through the listener set above.
        exporter.start7();
    }

    /**
     * 检测视频像素是否超出上限
     */
    private boolean isOversized(String width , String height , int pixels) {
        try {
            Integer w = Integer.valueOf(width);
            Integer h = Integer.valueOf(height);
            return w * h > pixels;//超出上限返回true
        } catch (Exception e) {}
        return false;//无法解析返回false
    }

    /**
     * 视频元数据合法检测：宽高与时长均可解析为数字
     */
    private boolean hasValidMetadata(String width , String height , String duration , int pixels) {
        try {
            Integer.valueOf(width);
            Integer.valueOf(height);
            Long.valueOf(duration);
            return true;
        } catch (Exception e) {}
        return false;
    }
}
