/*
 * Renders a texture into an ImageReader through its own EGL surface, on a context shared with the
 * renderer's, and hands the result back as a rotated Bitmap. setEglContext builds the shared
 * context and the reader, and requestCapture arms a one-shot flag. The next captureFrame call with
 * that flag set draws the texture and swaps, which queues an image in the reader. ImageListener
 * then unpacks the RGBA pixels, rotates them by the current orientation and passes the Bitmap to
 * the callback.
 */
package melrelor.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.EGLContext;

import com.jalnelix.android.lib.media.mediakit.camera.OrientationManager;
import com.jalnelix.android.lib.media.mediakit.camera.param.CameraConfig;

import java.nio.FloatBuffer;

import melrelor.egl.EglCore;
import melrelor.egl.EglWindowSurface;
import melrelor.filter.FrameRenderer;
import melrelor.interpolator.GlUtil;

/**
 * 帧捕获器：接收渲染线程共享的 EGL context，把纹理数据拷贝到 ImageReader，再输出成 Bitmap。
 * 内部使用一个 FrameRenderer 完成绘制。
 */
public class FrameCapturer {

    /**
     * The reader holds one image at a time.
     */
    private static final int MAX_IMAGES = 1;

    private FloatBuffer vertexBuffer = GlUtil.createFloatBuffer(GlUtil.DEFAULT_VERTICES);
    private FloatBuffer texCoordBuffer = GlUtil.createFloatBuffer(GlUtil.FLIPPED_TEX_COORDS);
    private EglCore eglCore;
    private EglWindowSurface imageSurface;
    private FrameRenderer filter;
    private ImageReader imageReader;
    private BitmapCallback callback;
    private final Object lock = new Object();
    /**
     * Guarded by lock; set by requestCapture and cleared after one draw.
     */
    private boolean captureRequested = false;
    /**
     * Stored by setCaptureSize and used when setEglContext builds the reader.
     */
    private int captureWidth;
    private int captureHeight;

    /**
     * Expects setCaptureSize first; with a zero width or height configureScaledSize returns early,
     * no reader or surface exists, and captures draw nothing.
     */
    public void setEglContext(EGLContext eglContext) {
        // 基于传入的 context 创建共享 EGL 上下文。
        eglCore = new EglCore(eglContext, 1);
        // 初始化 ImageReader 与离屏 surface。
        configureScaledSize(captureWidth, captureHeight);
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    public void setCallback(BitmapCallback cb) {
        callback = cb;
    }

    /**
     * Does nothing unless a capture was requested; the draw goes to the reader's surface and
     * swapBuffers submits it, so the reader receives at most one frame per request.
     */
    public void captureFrame(int textureId) {
        synchronized (lock) {
            if (captureRequested) {
                pauseSurface();
                if (filter != null) {
                    // 绘制到 ImageReader 的 surface，随后读取像素。
                    filter.draw(textureId, vertexBuffer, texCoordBuffer);
                }
                resumeSurface();
                captureRequested = false;
            }
        }
    }

    public void requestCapture() {
        synchronized (lock) {
            captureRequested = true;
        }
    }

    public void setCaptureSize(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    /**
     * Zero sizes are ignored. Before the EGL context exists only the size is kept; afterwards the
     * reader and its EGL surface are created, or replaced when the size differs, and the renderer
     * is resized to match.
     */
    public void updateCaptureSize(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        captureWidth = width;
        captureHeight = height;
        texCoordBuffer = GlUtil.createFloatBuffer(GlUtil.FLIPPED_TEX_COORDS);
        if (eglCore == null) {
            return;
        }
        if (imageReader == null) {
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, MAX_IMAGES);
            imageReader.setOnImageAvailableListener(new ImageListener(), null);
            if (imageSurface != null) {
                imageSurface.release();
            }
            // The EGL surface wraps the reader's Surface, so it must be rebuilt whenever the
            // reader is.
            imageSurface = new EglWindowSurface(eglCore, imageReader.getSurface(), true);
        } else if (width != imageReader.getWidth() || height != imageReader.getHeight()) {
            imageReader.close();
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, MAX_IMAGES);
            imageReader.setOnImageAvailableListener(new ImageListener(), null);
            if (imageSurface != null) {
                imageSurface.release();
            }
            imageSurface = new EglWindowSurface(eglCore, imageReader.getSurface(), true);
        }
        if (filter == null) {
            filter = new FrameRenderer();
            filter.setFrameSize(width, height);
            filter.setDisplaySize(width, height);
        } else if (width != filter.getWidth() || height != filter.getHeight()) {
            filter.setFrameSize(width, height);
            filter.setDisplaySize(width, height);
        }
    }

    /**
     * Uses only the given width; height is derived from the shared aspect ratio, e.g. width 1080
     * with aspectRatio 0.75 gives 1440, truncated by the int cast.
     */
    public void configureScaledSize(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        texCoordBuffer = GlUtil.createFloatBuffer(GlUtil.FLIPPED_TEX_COORDS);
        height = (int) (width / CameraConfig.getInstance().aspectRatio);
        if (imageReader == null) {
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, MAX_IMAGES);
            imageReader.setOnImageAvailableListener(new ImageListener(), null);
            if (imageSurface != null) {
                imageSurface.release();
            }
            imageSurface = new EglWindowSurface(eglCore, imageReader.getSurface(), true);
        } else if (width != imageReader.getWidth() || height != imageReader.getHeight()) {
            imageReader.close();
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, MAX_IMAGES);
            imageReader.setOnImageAvailableListener(new ImageListener(), null);
            if (imageSurface != null) {
                imageSurface.release();
            }
            imageSurface = new EglWindowSurface(eglCore, imageReader.getSurface(), true);
        }
        if (filter == null) {
            filter = new FrameRenderer();
            filter.setFrameSize(width, height);
            filter.setDisplaySize(width, height);
        } else if (width != filter.getWidth() || height != filter.getHeight()) {
            filter.setFrameSize(width, height);
            filter.setDisplaySize(width, height);
        }
    }

    /**
     * Makes the reader's EGL surface current for the draw that follows.
     */
    private void pauseSurface() {
        if (imageSurface != null) {
            imageSurface.makeCurrent();
        }
    }

    /**
     * Swapping submits the drawn frame to the ImageReader.
     */
    private void resumeSurface() {
        if (imageSurface != null) {
            imageSurface.swapBuffers();
        }
    }

    /**
     * The surface is made current first so the renderer is released while this context is current;
     * the context itself goes last.
     */
    public void release() {
        pauseSurface();
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (filter != null) {
            filter.release();
            filter = null;
        }
        if (imageSurface != null) {
            imageSurface.release();
            imageSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    /**
     * Registered with a null handler, so it runs on the looper of the thread that registered it.
     */
    private class ImageListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            if (callback == null) {
                return;
            }
            Image image = imageReader.acquireNextImage();
            Image.Plane[] planes = image.getPlanes();
            int w = image.getWidth();
            int h = image.getHeight();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Bytes at each row end beyond the pixels, e.g. width 720, pixel stride 4 and row
            // stride 2944 leave 64 bytes to skip per row.
            int rowPadding = rowStride - pixelStride * w;

            // 将缓冲区内容堆积到临时数组，再构造 Bitmap。
            byte[] pixelsRgba = new byte[planes[0].getBuffer().remaining()];
            planes[0].getBuffer().get(pixelsRgba);
            Bitmap bmp = yuvToBitmap(w, h, rowPadding, pixelStride, pixelsRgba, new int[w * h]);
            // Closed once its bytes are copied, freeing the single slot for the next capture.
            image.close();

            // Only a positive rotation creates a rotated copy.
            int rotation = OrientationManager.getRotationDegrees();
            if (rotation > 0) {
                bmp = rotateBitmap(rotation, bmp);
            }
            callback.onBitmapReady(bmp);
        }

        /**
         * RGBA 像素 -> Bitmap。
         */
        private Bitmap yuvToBitmap(int w, int h, int rowPadding, int pixelStride, byte[] pixelsRgba, int[] rgb) {
            // Reads each pixel as bytes R, G, B, A at the current offset and packs them into an
            // ARGB int, stepping by the pixel stride and skipping the row padding after each row.
            int offset = 0;
            int idx = 0;
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    rgb[idx++] = 0
                            | ((pixelsRgba[offset] & 0xff) << 16)  // R
                            | ((pixelsRgba[offset + 1] & 0xff) << 8)  // G
                            | (pixelsRgba[offset + 2] & 0xff)  // B
                            | ((pixelsRgba[offset + 3] & 0xff) << 24);  // A
                    offset += pixelStride;
                }
                offset += rowPadding;
            }
            return Bitmap.createBitmap(rgb, w, h, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * 将 Bitmap 旋转 {@code degrees} 度。
     */
    public static Bitmap rotateBitmap(int degrees, Bitmap bm) {
        // Null or recycled bitmaps come back unchanged, and if the rotated copy runs out of memory
        // the unrotated bitmap is returned.
        if (bm == null) {
            return bm;
        }
        if (bm.isRecycled()) {
            return bm;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        try {
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bm;
    }
}
