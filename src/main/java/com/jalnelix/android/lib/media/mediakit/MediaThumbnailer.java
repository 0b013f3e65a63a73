/*
 * Produces scaled thumbnails from a video file on a dedicated handler thread. Callers set a path,
 * an output size, and either a frame count or explicit timestamps, then call start. The inner
 * ThumbnailDecoder builds a sorted seek list in onStart and seeks to each entry in turn. It
 * renders each decoded frame through a PreviewPipeline into a one-image ImageReader and hands the
 * Bitmap to every callback. Setting a frame count clears the explicit timestamps, and setting
 * timestamps zeroes the frame count.
 */
package com.jalnelix.android.lib.media.mediakit;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.Matrix;
import android.os.HandlerThread;
import android.view.Surface;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.codec.frame.ExtractorFrame;
import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameBuffer;
import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameHandler;
import com.jalnelix.android.lib.media.mediakit.gpuimage.FrameSize;
import com.jalnelix.android.lib.media.mediakit.gpuimage.GpuSurfaceManager;
import com.jalnelix.android.lib.media.mediakit.gpuimage.PreviewType;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import melrelor.decode.VideoFileDecoder;
import melrelor.image.ListUtils;
import melrelor.image.MediaLog;

public class MediaThumbnailer {

    private GpuSurfaceManager glRendererFactory;
    private FrameHandler thumbnailLoop;
    private String path;
    /**
     * Copy-on-write so callbacks can be added or removed from other threads while the decode
     * thread iterates them.
     */
    private List<ThumbnailCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * When above zero, onStart spreads this many evenly spaced timestamps over the clip.
     */
    private int frameCount = 5;
    private int width = 100;
    private int height = 100;
    private List<Long> timestamps = new ArrayList<>();

    public MediaThumbnailer(GpuSurfaceManager glRendererFactory) {
        this.glRendererFactory = glRendererFactory;
    }

    public MediaThumbnailer() {
        this(GpuSurfaceManager.getInstance());
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Non-positive counts are ignored; a valid count drops any explicit timestamps.
     */
    public void setFrameCount(int frameCount) {
        if (frameCount <= 0) {
            return;
        }
        this.frameCount = frameCount;
        timestamps.clear();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void addCallback(ThumbnailCallback callback) {
        ListUtils.addIfAbsent(callbacks, callback);
    }

    public void removeCallback(ThumbnailCallback callback) {
        ListUtils.removeItem(callbacks, callback);
    }

    /**
     * Copies entries until the first null, negative or repeated value, where copying stops, then
     * sorts. A null or empty list changes nothing. Example: [3, 1, 3, 2] keeps [3, 1], sorted to
     * [1, 3].
     */
    public void setTimestamps(List<Long> timestamps) {
        if (timestamps == null || timestamps.size() <= 0) {
            return;
        }
        frameCount = 0;
        this.timestamps.clear();
        for (Long timestamp : timestamps) {
            if (timestamp == null || timestamp < 0) {
                break;
            }
            if (this.timestamps.contains(timestamp)) {
                break;
            }
            this.timestamps.add(timestamp);
        }
        Collections.sort(this.timestamps);
    }

    /**
     * Replaces any frame count or earlier timestamps with one seek time; negative values are
     * ignored.
     */
    public void setTimestamp(long timestamp) {
        if (timestamp < 0) {
            return;
        }
        frameCount = 0;
        this.timestamps.clear();
        this.timestamps.add(timestamp);
    }

    /**
     * Stops any running loop first, so each thumbnailer runs at most one decoder thread at a time.
     */
    public void start() {
        stop();

        HandlerThread decoder = ShadowHandlerThread.newHandlerThread("VideoThumbnailThread", "\u200bcom.jalnelix.android.lib.media.mediakit.WDMediaThumbnail");
        ShadowThread.setThreadName(decoder, "\u200bcom.jalnelix.android.lib.media.mediakit.WDMediaThumbnail").start();

        ThumbnailDecoder thumbnailDecoder = new ThumbnailDecoder(path);
        thumbnailLoop = new FrameHandler<VideoFileDecoder>(decoder.getLooper(), thumbnailDecoder);
        thumbnailLoop.requestFeed();
    }

    public void stop() {
        if (thumbnailLoop != null) {
            thumbnailLoop.requestQuit();
            thumbnailLoop = null;
        }
    }

    class ThumbnailDecoder extends VideoFileDecoder {

        private final GpuSurfaceManager.GpuSurfaceTexture texture;
        private final int textureId;
        private PreviewPipeline renderer;
        private ImageReader imageReader;
        private long startTime = System.currentTimeMillis();
        private int index = 0;
        private List<Long> timestamps = new ArrayList<>();

        public ThumbnailDecoder(String path) {
            super(path);
            GpuSurfaceManager.GpuSurfaceTexture texture = glRendererFactory.createSurfaceTexture();
            setSurface(texture.getSurface());
            this.texture = texture;
            this.textureId = texture.getTextureId();
        }

        @Override
        public void onStart() {
            super.onStart();

            // Example: a position of 10,000,000 with frameCount 5 gives interval 2,000,000 and
            // times 0, 2,000,000, 4,000,000, 6,000,000 and 8,000,000.
            if (frameCount > 0) {
                timestamps.clear();
                long interval = getPosition() / frameCount;
                for (int i = 0; i < frameCount; i++) {
                    timestamps.add(i * interval);
                }
            }
            // Explicit times past the clip are clamped to getPosition(), and clamped duplicates
            // are dropped, so 12,000,000 on a 10,000,000 clip becomes 10,000,000.
            if (MediaThumbnailer.this.timestamps.size() > 0) {
                for (Long timestamp : MediaThumbnailer.this.timestamps) {
                    if (timestamp > getPosition()) {
                        timestamp = getPosition();
                    }
                    if (!timestamps.contains(timestamp)) {
                        timestamps.add(timestamp);
                    }
                }
            }
            // Only the first entry is sought here; addLifecycleListener reaches the rest.
            if (timestamps.size() > 0) {
                seek(timestamps.get(0));
            } else {
                initialize();
            }

            // One image slot is enough because each image is closed before the decode thread moves
            // on.
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
            Surface surface = imageReader.getSurface();
            renderer = new PreviewPipeline(glRendererFactory, surface, false);
            renderer.setPreviewType(PreviewType.CROP_CENTER);
            FrameSize inputSize = new FrameSize(getWidth(), getHeight());
            renderer.onRelease2(inputSize);
            FrameSize outputSize = new FrameSize(width, height);
            renderer.setOutputSize(outputSize);
        }

        @Override
        public void onOutput(FrameBuffer buffer) {
            super.onOutput(buffer);
            texture.awaitFrame();
            // Blocks the decode thread until the preview callback has delivered the bitmap and
            // closed the image, so frames are produced one at a time.
            Semaphore semaphore = new Semaphore(0);
            long timestamp = buffer.presentationTimeUs;

            float[] transformMatrix = new float[16];
            texture.setRotation(getRotation());
            texture.getTransformMatrix(transformMatrix);

            // Together these map texture y to 1 - y, a vertical flip: y 0 becomes 1 and y 1
            // becomes 0.
            Matrix.scaleM(transformMatrix, 0, 1, -1, 1);
            Matrix.translateM(transformMatrix, 0, 0, -1, 0);

            renderer.setTextureCoords(transformMatrix);
            renderer.requestPreview(textureId, buffer.presentationTimeUs, new PreviewPipeline.PreviewListener() {
                @Override
                public void onPreviewSuccess() {
                    Image image = imageReader.acquireNextImage();
                    int imageWidth = image.getWidth();
                    int imageHeight = image.getHeight();
                    android.media.Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Example: width 100, pixel stride 4 and row stride 416 give padding 16, so
                    // the bitmap is made 104 pixels wide to take whole rows, then cropped back to
                    // 100.
                    int rowPadding = rowStride - pixelStride * imageWidth;

                    // Rows may be padded, so copy at the row stride and crop afterwards
                    Bitmap bitmap = Bitmap.createBitmap(imageWidth + rowPadding / pixelStride, imageHeight, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    if (bitmap.getWidth() > imageWidth) {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight);
                    }
                    for (ThumbnailCallback callback : callbacks) {
                        callback.onThumbnail(index, timestamp, bitmap);
                    }
                    image.close();
                    semaphore.release();
                }
            });
            try {
                semaphore.acquire();
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onReset() {
            super.onReset();
            MediaLog.verbose("thumbnail over" + (System.currentTimeMillis() - startTime) / 1000.0);
        }

        @Override
        protected boolean addLifecycleListener(ExtractorFrame frame) {
            index++;
            if (index < timestamps.size()) {
                frame.seek(timestamps.get(index));
                return true;
            }
            return false;
        }

        @Override
        public void onStop() {
            super.onStop();
            texture.release();
            renderer.release();
            imageReader.close();
            index = 0;
            timestamps.clear();
        }
    }

    /**
     * Invoked on the thumbnail thread with the entry's position in the seek list and the frame's
     * presentation time.
     */
    public interface ThumbnailCallback {
        void onThumbnail(int index, long timestamp, Bitmap thumbnail);
    }
}
