/*
 * Renders single frames at requested positions into bitmaps on a worker thread. Requests queue on
 * the worker's handler. Each one draws the frame through an EGL window surface backed by an
 * ImageReader and copies the pixels into a Bitmap. The bitmap is delivered through a main-thread
 * handler or directly on the worker, depending on the listener mode. Initialisation runs first on
 * the worker, and a stop or release tears down the GL objects and ends the thread.
 */
package framework.audio;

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
import com.jalnelix.android.lib.media.mediakit.core.opengl.EglHelper;
import com.jalnelix.android.lib.media.mediakit.core.opengl.ScaleType;
import com.jalnelix.android.lib.media.mediakit.core.opengl.WindowSurface;
import com.jalnelix.android.lib.media.mediakit.core.render.FrameRenderer;
import com.jalnelix.android.lib.media.mediakit.core.render.MediaContext;

import framework.media2.DecoderConfig;
import framework.media2.TextureFrame;
import framework.util2.Logger2;

import java.nio.ByteBuffer;

public class ThumbnailExtractor {

    private static final int MSG_INIT = 1;
    private static final int MSG_EXTRACT = 2;
    private static final int MSG_STOP = 3;
    private static final int MSG_RELEASE = 4;
    /**
     * Result messages go to resultHandler on the main looper, never to the worker.
     */
    private static final int MSG_RESULT = 1000;

    private final MediaContext renderer;
    private final Handler resultHandler;
    private final FrameRenderer glHelper;
    private final HandlerThread workerThread;
    private final Handler workerHandler;
    private WindowSurface windowSurface;
    private EglHelper frameRenderer;
    private TextureFrame glContext;
    private ThumbnailListener listener;
    private ImageReader imageReader;
    /**
     * When true, results and errors reach the listener on the main thread; when false, they are
     * called on the worker thread. It starts true and changes through setListener.
     */
    private boolean syncMode;

    /**
     * The worker thread starts here and MSG_INIT is queued first, so GL setup on that thread
     * happens before any extract request.
     */
    public ThumbnailExtractor(MediaContext renderer, DecoderConfig decoderConfig) {
        this.syncMode = true;
        // Delivers MSG_RESULT to the listener on the main thread, with the position in arg1 and
        // the bitmap in obj. Other messages are consumed silently.
        this.resultHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_RESULT) {
                    if (listener != null) {
                        listener.onThumbnail(msg.arg1, (Bitmap) msg.obj);
                    }
                }
                return true;
            }
        });
        this.renderer = renderer;
        this.glHelper = new FrameRenderer(this.renderer, decoderConfig);
        this.workerThread = ShadowHandlerThread.newHandlerThread("ThumbnailExtractorThread", "\u200bcom.jalnelix.android.lib.media.mediakit.core.ThumbnailExtractor");
        ShadowThread.setThreadName(this.workerThread,"\u200bcom.jalnelix.android.lib.media.mediakit.core.ThumbnailExtractor").start();
        this.workerHandler = new Handler(this.workerThread.getLooper(), workCallback);
        this.workerHandler.sendEmptyMessage(MSG_INIT);
    }

    public ThumbnailExtractor(MediaContext renderer) {
        this(renderer, new DecoderConfig.Builder().build());
    }

    /**
     * The position is boxed into obj because arg1 and arg2 carry the size. ImageReader rejects a
     * width or height below 1, and that failure takes the error path.
     */
    public void requestThumbnail(int position, int width, int height) {
        Message msg = Message.obtain(workerHandler, MSG_EXTRACT);
        msg.obj = position;
        msg.arg1 = width;
        msg.arg2 = height;
        workerHandler.sendMessage(msg);
    }

    public void requestThumbnail(int position) {
        requestThumbnail(position, 100, 100);
    }

    public void setListener(ThumbnailListener listener) {
        setListener(listener, true);
    }

    public void setListener(ThumbnailListener listener, boolean on) {
        this.listener = listener;
        syncMode = on;
    }

    /**
     * Release is queued, so requests sent before it still run.
     */
    public void release() {
        workerHandler.sendEmptyMessage(MSG_RELEASE);
    }

    private final Handler.Callback workCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_INIT:
                        glHelper.init();
                        glContext = TextureFrame.obtain();
                        frameRenderer = new EglHelper();
                        return false;
                    case MSG_EXTRACT:
                        renderer.ensureReady();
                        int position = (Integer) msg.obj;
                        int width = msg.arg1;
                        int height = msg.arg2;
                        EglCore eglCore = glHelper.getGlContext();
                        // The reader and its EGL surface are reused while the size stays the same
                        // and rebuilt on any change. The old surface is released before its reader
                        // is closed.
                        if (imageReader == null || imageReader.getWidth() != width || height != imageReader.getHeight()) {
                            if (imageReader != null) {
                                windowSurface.release();
                                windowSurface = null;
                                imageReader.close();
                                imageReader = null;
                            }
                            // One image slot; each request closes the image it acquires before
                            // delivering the result.
                            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
                            windowSurface = eglCore.createWindowSurface(imageReader.getSurface());
                        }
                        // The renderer's position is saved and restored around the draw, so
                        // extracting a thumbnail leaves the shared playback position where it was.
                        int playPosition = glHelper.getPosition();
                        glHelper.setPosition(position);
                        glHelper.renderFrame(glContext);
                        glHelper.setPosition(playPosition);

                        // The rendered texture is drawn with center crop to fill the requested
                        // width and height.
                        frameRenderer.setTexture(glContext.getTexture());
                        frameRenderer.setWidth(width);
                        frameRenderer.setHeight(height);
                        frameRenderer.setScaleType(ScaleType.CENTER_CROP);
                        windowSurface.draw(frameRenderer);

                        Image image = imageReader.acquireNextImage();
                        int w = image.getWidth();
                        int h = image.getHeight();
                        Image.Plane[] planes = image.getPlanes();
                        ByteBuffer dataBuffer = planes[0].getBuffer();
                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        // Rows can be wider than the image. With width 100, pixel stride 4 and row
                        // stride 416, rowPadding is 16 bytes, so the bitmap is made 104 pixels
                        // wide to match the buffer layout and then cropped back to 100.
                        int rowPadding = rowStride - pixelStride * w;
                        // create bitmap
                        Bitmap thumbnail = Bitmap.createBitmap(w + rowPadding / pixelStride, h, Bitmap.Config.ARGB_8888);
                        thumbnail.copyPixelsFromBuffer(dataBuffer);
                        if (rowPadding / pixelStride > 0) {
                            thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, w, h);
                        }
                        image.close();
                        if (syncMode) {
                            Message message = Message.obtain();
                            message.what = MSG_RESULT;
                            message.arg1 = position;
                            message.obj = thumbnail;
                            resultHandler.sendMessage(message);
                        } else {
                            if (listener != null) {
                                listener.onThumbnail(position, thumbnail);
                            }
                        }
                        break;
                    case MSG_STOP:
                    case MSG_RELEASE:
                        // Teardown errors are only logged, so the thread still quits.
                        try {
                            glContext.recycle();
                            glHelper.release();

                            if (imageReader != null) {
                                windowSurface.release();
                                windowSurface = null;
                                imageReader.close();
                                imageReader = null;
                            }
                        } catch (Exception e) {
                            Logger2.error(e);
                        }
                        // After quit, the looper stops and later messages, including extract
                        // requests, are not handled.
                        workerThread.quit();
                        break;
                    default:
                        return false;
                }
                return true;
            } catch (Exception e) {
                // MSG_STOP goes to the front of the queue, so resources are released and the
                // worker ends before any pending request runs. The error reaches the listener on
                // the thread that syncMode selects.
                Logger2.error(e);
                Message message = Message.obtain();
                message.what = MSG_STOP;
                workerHandler.sendMessageAtFrontOfQueue(message);
                if (syncMode) {
                    resultHandler.post(() -> onError(e));
                } else {
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
                return true;
            }
        }

        // Runs on the main thread through resultHandler and reads the listener at that time, so a
        // listener set after the error was posted still receives it.
        private void onError(Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
        }
    };

    public static interface ThumbnailListener {
        void onThumbnail(int position, Bitmap bitmap);

        void onError(Exception e);
    }
}
