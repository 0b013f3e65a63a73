/*
 * Renders single frames of a Timeline2 into Bitmaps on a dedicated worker thread. The constructor
 * starts that thread and queues initialization. Each request seeks a VideoFrameRenderer to the
 * requested time, renders into a pooled frame, draws it center-cropped into an ImageReader-backed
 * EGL surface, and copies the RGBA image into a Bitmap. It then restores the previous position.
 * Results reach the callback either through a main-looper Handler or directly on the worker
 * thread. Any exception queues a stop at the front of the queue, which frees GL resources and
 * quits the thread, so later requests are not handled.
 */
package com.jalnelix.android.lib.media.mediakit.core;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.core.opengl.EglCore;
import com.jalnelix.android.lib.media.mediakit.core.opengl.FxaaWindowSurface;
import com.jalnelix.android.lib.media.mediakit.core.opengl.GlTextureRenderer;
import com.jalnelix.android.lib.media.mediakit.core.opengl.ScaleType;
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;
import com.jalnelix.android.lib.media.mediakit.core.render.VideoFrameRenderer;

import java.nio.ByteBuffer;

import melrelor.decode2.FrameRateConfig;
import melrelor.decode2.PooledFrame;
import melrelor.image.MediaLog;

 public class ThumbnailExtractor {
    public interface Callback2 {
         void onThumbnail(int position, Bitmap bitmap);
        void onError(Exception e);
    }
    /**
     * Worker message codes. Stop, sent internally after an error, and release, sent by release(),
     * take the same teardown path.
     */
    private static final int MSG_INIT = 1;
    private static final int MSG_EXTRACT = 2;
    private static final int MSG_STOP = 3;
    private static final int MSG_RELEASE = 4;
    private static final int MSG_RESULT = 1000;
    /**
     * Delivers results on the main thread and reads callback at delivery time, so a callback
     * replaced or cleared after a request changes or drops that delivery.
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_RESULT && callback != null) {
                callback.onThumbnail(msg.arg1, (Bitmap) msg.obj);
            }
            return true;
        }
    });
    private final Timeline2 renderContext;
    private final VideoFrameRenderer renderPipeline;
    private final Handler workerHandler;
    private final HandlerThread workerThread;
    private PooledFrame glEnvironment;
    private GlTextureRenderer imageRenderer;
    private FxaaWindowSurface windowSurface;
    private ImageReader imageReader;
    private Callback2 callback;
    /**
     * Checked when each result or error is ready, not when the request was made.
     */
    private boolean callbackOnMainThread = true;

    public ThumbnailExtractor(Timeline2 renderContext) {
        this(renderContext, new FrameRateConfig.Builder2().build());
    }

    public ThumbnailExtractor(Timeline2 renderContext, FrameRateConfig frameRateConfig) {
        this.renderContext = renderContext;
        this.renderPipeline = new VideoFrameRenderer(renderContext, frameRateConfig);
        this.workerThread = ShadowHandlerThread.newHandlerThread("ThumbnailExtractorThread",
                        "\u200bcom.jalnelix.android.lib.media.mediakit.core.ThumbnailExtractor");

        ShadowThread.setThreadName(workerThread, "\u200bcom.jalnelix.android.lib.media.mediakit.core.ThumbnailExtractor").start();

        // getLooper waits until the started thread has prepared its looper, so the thread must be
        // started first. MSG_INIT is the first message queued, so it runs before any extraction.
        workerHandler = new Handler(workerThread.getLooper(), workerCallback);
        workerHandler.sendEmptyMessage(MSG_INIT);
    }

     /**
      * The time is boxed into obj and the output size goes in arg1/arg2, where MSG_EXTRACT unpacks
      * them. Requests run one at a time in queue order.
      */
     public void requestThumbnail(int frameTimeMillis, int outputWidth, int outputHeight) {
        Message msg = Message.obtain(workerHandler, MSG_EXTRACT);

        msg.obj = frameTimeMillis;
        msg.arg1 = outputWidth;
        msg.arg2 = outputHeight;
        workerHandler.sendMessage(msg);
    }

    public void requestThumbnail(int frameTimeMillis) {
        // Defaults to a 100x100 output.
        requestThumbnail(frameTimeMillis, 100, 100);
    }

     public void setCallback(Callback2 callback) {
        setCallback(callback, true);
    }

    /**
     * Passing false makes thumbnails and errors reach the callback directly on the worker thread.
     */
    public void setCallback(Callback2 callback, boolean returnsOutputOnMainThread) {
        this.callback = callback;

        this.callbackOnMainThread = returnsOutputOnMainThread;
    }

    public void release() {
        // Queued at the back, so teardown runs after any requests already waiting.
        workerHandler.sendEmptyMessage(MSG_RELEASE);
    }

    private final Handler.Callback workerCallback = new Handler.Callback() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_INIT:
                        // Started once here; each extraction later takes its GL context to create
                        // the window surface.
                        renderPipeline.start();

                        glEnvironment = PooledFrame.obtain();
                        imageRenderer = new GlTextureRenderer();

                        break;
                    case MSG_EXTRACT:
                        renderContext.computeLayout();

                        int frameTimeMillis = (int) msg.obj;
                        int outputWidth = msg.arg1;
                        int outputHeight = msg.arg2;
                        EglCore eglCore = renderPipeline.getGlContext();

                        // The reader and its EGL surface are rebuilt only when the requested size
                        // changes. For example, 100x100 followed by 200x100 releases the old
                        // surface, closes its reader and creates a new pair, while a repeated
                        // 100x100 reuses them.
                        if (imageReader == null || imageReader.getWidth() != outputWidth ||
                                outputHeight != imageReader.getHeight()) {

                            if (imageReader != null) {
                                windowSurface.releaseSurface();

                                windowSurface = null;

                                imageReader.close();

                                imageReader = null;
                            }

                            // maxImages is 1 because each drawn image is acquired and closed
                            // before the next draw.
                            imageReader = ImageReader.newInstance(outputWidth, outputHeight, PixelFormat.RGBA_8888, 1);
                            windowSurface = eglCore.createWindowSurface(imageReader.getSurface());
                        }

                        // The current position is saved and restored around the render, so a
                        // thumbnail request leaves the pipeline where it was.
                        int seekPosition = renderPipeline.getPosition();
                        renderPipeline.seekTo(frameTimeMillis);
                        renderPipeline.render(glEnvironment);
                        renderPipeline.seekTo(seekPosition);

                        imageRenderer.setTexture(glEnvironment.getGlFrame());
                        imageRenderer.setWidth(outputWidth);
                        imageRenderer.setHeight(outputHeight);
                        imageRenderer.setScaleType(ScaleType.CENTER_CROP);
                        // Drawing into the window surface queues an image to the reader, which
                        // acquireNextImage then takes.
                        windowSurface.drawFrameConditionalBlend(imageRenderer);

                        Image img = imageReader.acquireNextImage();
                        int w = img.getWidth();
                        int h = img.getHeight();
                        Image.Plane[] planes = img.getPlanes();
                        ByteBuffer buffer = planes[0].getBuffer();
                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        // Rows may be padded, so rowStride/pixelStride gives the padded width in
                        // pixels. For example, width 100 with rowStride 448 and pixelStride 4
                        // gives 112: a 112-wide bitmap takes the whole buffer and is then cropped
                        // to 100.
                        int rowWidth = rowStride / pixelStride;
                        Bitmap bitmap = Bitmap.createBitmap(rowWidth, h, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(buffer);

                        if (bitmap.getWidth() > w) {
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h);
                        }

                        // Closed only after the copy, because the buffer belongs to the image;
                        // with maxImages 1 it must be closed before the next acquire.
                        img.close();

                        if (callbackOnMainThread) {
                            Message resultMessage = Message.obtain();
                            resultMessage.what = MSG_RESULT;
                            // The result is keyed by the requested time, not by the pipeline's
                            // restored position.
                            resultMessage.arg1 = frameTimeMillis;
                            resultMessage.obj = bitmap;

                            resultHandler.sendMessage(resultMessage);
                        } else {
                            if (callback != null) {
                                callback.onThumbnail(frameTimeMillis, bitmap);
                            }
                        }

                        return true;
                    case MSG_STOP:
                    case MSG_RELEASE:
                        // The release steps share one try, so a failure is logged and the thread
                        // still quits.
                        try {
                            glEnvironment.recycle();
                            renderPipeline.release();

                            if (imageReader != null) {
                                windowSurface.releaseSurface();

                                windowSurface = null;

                                imageReader.close();

                                imageReader = null;
                            }
                        } catch (Exception e) {
                            MediaLog.error(e);
                        }

                        // quit discards any messages still queued, so requests after teardown are
                        // not processed.
                        workerThread.quit();

                        return true;
                }
            } catch (final Exception e) {
                MediaLog.error(e);

                Message stopMessage = Message.obtain();
                stopMessage.what = MSG_STOP;

                // Put at the front so teardown runs before any extraction still queued.
                workerHandler.sendMessageAtFrontOfQueue(stopMessage);
                if (callbackOnMainThread) {
                    // reportError checks callback again on the main thread at delivery time.
                    resultHandler.post(() -> reportError(e));
                } else {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }

                return true;
            }

            // Unknown codes return false, so the Handler falls back to its own handleMessage.
            return false;
        }

        private void reportError(Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    };
}
