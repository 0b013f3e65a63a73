// Stand-in for the Tencent short-video SDK's editor (a renderer and encoder, not rebuilt): keeps the edit settings, "plays" a segment by timing it, makes thumbnails with MediaMetadataRetriever and "generates" by copying the source file.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class TXVideoEditer {
    public interface TXThumbnailListener {
        void onThumbnail(int index, long timeMs, Bitmap bitmap);
    }

    public interface TXVideoGenerateListener {
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public interface TXVideoPreviewListener {
        void onPreviewProgress(int timeMs);

        void onPreviewFinished();
    }

    public interface TXVideoProcessListener {
        void onProcessProgress(float progress);

        void onProcessComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String videoPath;
    private TXVideoEditConstants.TXPreviewParam previewParam;
    private TXVideoEditConstants.TXThumbnail thumbnail;
    private TXThumbnailListener thumbnailListener;
    private TXVideoGenerateListener generateListener;
    private TXVideoProcessListener processListener;
    private TXVideoPreviewListener previewListener;
    private final Runnable previewEnd = new Runnable() {
        @Override
        public void run() {
            playing = false;
            if (previewListener != null) {
                previewListener.onPreviewFinished();
            }
        }
    };
    private long cutStartMs;
    private long cutEndMs;
    private long previewMs;
    private boolean playing;
    private boolean cancelled;
    private int renderRotation;
    private int videoBitrate;
    private float videoVolume = 1f;
    private Bitmap filter;
    private float filterRatio = 1f;
    private List<TXVideoEditConstants.TXSubtitle> subtitles;
    private List<TXVideoEditConstants.TXPaster> pasters;
    private List<TXVideoEditConstants.TXAnimatedPaster> animatedPasters;
    private Bitmap waterMark;
    private Bitmap tailWaterMark;

    public TXVideoEditer(Context context) {
        this.context = context;
    }

    public int setVideoPath(String path) {
        videoPath = path;
        return path != null && new File(path).exists() ? 0 : -1;
    }

    public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) {
        previewParam = param;
    }

    /** Nothing is drawn; the segment "plays" for its length, then the preview listener hears it finish. */
    public void startPlayFromTime(long startMs, long endMs) {
        previewMs = startMs;
        playing = true;
        handler.removeCallbacks(previewEnd);
        handler.postDelayed(previewEnd, Math.max(0, endMs - startMs));
    }

    public void setTXVideoPreviewListener(TXVideoPreviewListener listener) {
        previewListener = listener;
    }

    public void previewAtTime(long timeMs) {
        previewMs = timeMs;
        playing = false;
    }

    public void pausePlay() {
        playing = false;
        handler.removeCallbacks(previewEnd);
    }

    public void resumePlay() {
        playing = true;
    }

    public void stopPlay() {
        playing = false;
        handler.removeCallbacks(previewEnd);
    }

    public void refreshOneFrame() {
        // the stand-in draws no frames
    }

    public void setCutFromTime(long startMs, long endMs) {
        cutStartMs = startMs;
        cutEndMs = endMs;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }

    public void setVideoVolume(float volume) {
        videoVolume = volume;
    }

    public void setFilter(Bitmap bitmap) {
        filter = bitmap;
    }

    public void setFilter(Bitmap left, float leftIntensity, Bitmap right, float rightIntensity, float ratio) {
        filter = ratio < 0.5f ? left : right;
    }

    /** How strongly the filter is applied, 0..1. */
    public void setSpecialRatio(float ratio) {
        filterRatio = ratio;
    }

    public void setSubtitleList(List<TXVideoEditConstants.TXSubtitle> list) {
        subtitles = list;
    }

    public void setPasterList(List<TXVideoEditConstants.TXPaster> list) {
        pasters = list;
    }

    public void setAnimatedPasterList(List<TXVideoEditConstants.TXAnimatedPaster> list) {
        animatedPasters = list;
    }

    public void setWaterMark(Bitmap bitmap, TXVideoEditConstants.TXRect rect) {
        waterMark = bitmap;
    }

    public void setTailWaterMark(Bitmap bitmap, TXVideoEditConstants.TXRect rect, int durationSeconds) {
        tailWaterMark = bitmap;
    }

    public void setThumbnail(TXVideoEditConstants.TXThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbnailListener(TXThumbnailListener listener) {
        thumbnailListener = listener;
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        generateListener = listener;
    }

    public void setVideoProcessListener(TXVideoProcessListener listener) {
        processListener = listener;
    }

    /** count frames spread over the cut (or the whole file), handed to listener one by one. */
    public void getThumbnail(final int count, final int width, final int height, boolean fast, final TXThumbnailListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                makeThumbnails(count, width, height, listener);
            }
        }).start();
    }

    /** Makes the thumbnails set by setThumbnail, then reports the processing done. */
    public void processVideo() {
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                TXVideoEditConstants.TXThumbnail t = thumbnail;
                if (t != null) {
                    makeThumbnails(t.count, t.width, t.height, thumbnailListener);
                }
                final TXVideoEditConstants.TXGenerateResult result = result(videoPath != null && new File(videoPath).exists() ? 0 : -1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (processListener != null && !cancelled) {
                            processListener.onProcessProgress(1f);
                            processListener.onProcessComplete(result);
                        }
                    }
                });
            }
        }).start();
    }

    /** The stand-in encodes nothing: the source file is copied to outputPath. */
    public void generateVideo(int quality, final String outputPath) {
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    copy(new File(videoPath), new File(outputPath));
                    code = 0;
                } catch (IOException | NullPointerException e) {
                    code = -1;
                }
                final TXVideoEditConstants.TXGenerateResult result = result(code);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generateListener != null && !cancelled) {
                            generateListener.onGenerateProgress(1f);
                            generateListener.onGenerateComplete(result);
                        }
                    }
                });
            }
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }

    public void release() {
        cancelled = true;
        playing = false;
        handler.removeCallbacks(previewEnd);
        previewListener = null;
        thumbnailListener = null;
        generateListener = null;
        processListener = null;
    }

    private TXVideoEditConstants.TXGenerateResult result(int code) {
        TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
        result.retCode = code;
        result.descMsg = code == 0 ? "" : "video file can't be read";
        return result;
    }

    private void makeThumbnails(int count, int width, int height, final TXThumbnailListener listener) {
        if (count <= 0 || listener == null || videoPath == null) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = d == null ? 0L : Long.parseLong(d);
            long start = cutEndMs > cutStartMs ? cutStartMs : 0L;
            long end = cutEndMs > cutStartMs ? cutEndMs : duration;
            for (int i = 0; i < count && !cancelled; i++) {
                final int index = i;
                final long timeMs = start + (end - start) * i / count;
                Bitmap frame = retriever.getFrameAtTime(timeMs * 1000);
                final Bitmap bitmap = frame == null || width <= 0 || height <= 0
                        ? frame : Bitmap.createScaledBitmap(frame, width, height, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onThumbnail(index, timeMs, bitmap);
                    }
                });
            }
        } catch (RuntimeException e) {
            // an unreadable file gives no thumbnails
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
