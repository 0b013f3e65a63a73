/*
 * Draws a given texture into an ImageReader through a second EGL context that shares objects with
 * the caller's, then turns the resulting RGBA image into a rotated Bitmap for a callback.
 * requestCapture arms a one-shot flag under a lock, and the next renderFrame draws once with a
 * GlFilter and swaps. The swap makes the reader deliver an image to ImageListener. The reader, its
 * window surface and the filter are rebuilt only when the requested size changes. setSize must
 * come before setEglContext so a reader can be configured, and release frees the reader, filter
 * and surface before the EglCore.
 */
package framework.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.EGLContext;

import com.jalnelix.android.lib.media.mediakit.camera.OrientationManager;
import com.jalnelix.android.lib.media.mediakit.camera.param.CameraConfig;
import framework.filter.GlFilter;
import melrelor.egl.EglCore;
import melrelor.egl.EglWindowSurface;
import melrelor.interpolator.GlUtil;

import java.nio.FloatBuffer;

/**
 * 图像采集合成器：通过独立的共享 EGL 环境，将纹理渲染到 ImageReader 获取 Bitmap。
 * <p>
 * 工作原理：将传入的纹理绘制到 ImageReader 的 EGL Surface → onImageAvailable 获取 Bitmap。
 * </p>
 *
 * <h3>使用流程：</h3>
 * <ol>
 *   <li>{@link #setEglContext(EGLContext)} 创建共享 EGL 环境</li>
 *   <li>{@link #setSize(int, int)} 设置输出尺寸</li>
 *   <li>{@link #renderFrame(int)} 从 GL 线程渲染每一帧</li>
 *   <li>{@link #requestCapture()} 标记需要采集下一帧</li>
 *   <li>{@link #release()} 释放所有 GL/图像资源</li>
 * </ol>
 */
public class ImageCapture {

    /**
     * Used as the reader's maxImages, so only one image can be held at once and each must be
     * closed before the next can be acquired.
     */
    private static final int IMAGE_BUFFER_COUNT = 1;

    /**
     * Guards capturePending, which requestCapture may set from any thread while renderFrame reads
     * and clears it on the drawing thread.
     */
    private final Object lock = new Object();

    /** 图像可用后的回调（Bitmap 已旋转到正确方向） */
    private CaptureCallback callback;
    /** ImageReader，作为截图 Surface 的接收端 */
    private ImageReader imageReader;
    /** 独立 EGL 环境（以共享上下文创建） */
    private EglCore eglCore;
    /** ImageReader 的 EGL Surface（用于绘制最终图像） */
    private EglWindowSurface captureSurface;
    /** 将纹理绘制到 ImageReader Surface 的滤镜 */
    private GlFilter filter;
    /** 采集图像宽度 */
    private int width;
    /** 采集图像高度 */
    private int height;
    /** 是否当前有待采集的待处理帧 */
    private boolean capturePending = false;

    /** 标准顶点坐标（用于 ImageReader Surface 的绘制） */
    private FloatBuffer vertexBuffer = GlUtil.createFloatBuffer(GlUtil.VERTEX_COORDS);
    /** 标准纹理坐标 */
    private FloatBuffer texCoordBuffer = GlUtil.createFloatBuffer(GlUtil.TEXTURE_COORDS);

    /**
     * 使用共享的 EGLContext 初始化 ImageCapture，并按当前尺寸配置 ImageReader。
     *
     * @param context 共享的 EGL 上下文
     */
    public void setEglContext(EGLContext context) {
        // The new EglCore shares objects with the given context, so a texture id from that context
        // can be sampled here. If setSize has not supplied a non-zero size yet, the following
        // configure call returns at once and builds nothing.
        eglCore = new EglCore(context, 1);
        // 初始化后立即用当前尺寸配置
        configureWithAspect(this.width, this.height);
    }

    public void setCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    /**
     * 获取图像采集的回调接口。
     */
    public interface CaptureCallback {
        /**
         * 图片采集完成。
         *
         * @param bitmap 采集到的 Bitmap（已按屏幕方向旋转）
         */
        void onCaptured(Bitmap bitmap);

    }

    /**
     * 若有待处理的采集请求，将纹理渲染到 ImageReader 的 Surface。
     *
     * @param texId 待采集的纹理 ID
     */
    public void renderFrame(int texId) {
        synchronized (lock) {
            // Each request captures exactly one frame, because the flag is cleared after the
            // single swap.
            if (capturePending) {
                // This leaves the capture surface current on the calling thread. Code that draws
                // elsewhere afterwards must make its own surface current again.
                makeCaptureCurrent();
                if (filter != null) {
                    // 通过滤镜渲染到 ImageReader 的 EGL Surface
                    filter.draw(texId, vertexBuffer, texCoordBuffer);
                }
                // swapBuffers queues the drawn frame to the ImageReader, which then calls
                // ImageListener.onImageAvailable.
                swapCaptureBuffers();
                capturePending = false;
            }
        }
    }

    /**
     * 请求采集下一帧。帧到来时 {@link #renderFrame(int)} 会将其绘制到 ImageReader。
     */
    public void requestCapture() {
        synchronized (lock) {
            capturePending = true;
        }
    }

    /**
     * 设置采集尺寸。
     *
     * @param width  输出宽度
     * @param height 输出高度
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 更新采集尺寸：重建 ImageReader 和 captureSurface，并更新 filter 的宽高。
     */
    public void updateSize(int width, int height) {
        // A zero dimension leaves every field unchanged.
        if (width == 0 || height == 0) {
            return;
        }
        this.width = width;
        this.height = height;
        // 恢复默认纹理坐标
        texCoordBuffer = GlUtil.createFloatBuffer(GlUtil.TEXTURE_COORDS);
        // Without an EglCore only the size is stored. setEglContext later builds the reader from
        // it through configureWithAspect.
        if (eglCore == null) {
            return;
        }
        // The first call builds the reader and its EGL window surface. Later calls rebuild both
        // only when the size changes, closing the old reader and releasing the old surface first.
        if (imageReader == null) {
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, IMAGE_BUFFER_COUNT);
            imageReader.setOnImageAvailableListener(new ImageListener(), null);
            if (captureSurface != null) {
                captureSurface.release();
            }
            captureSurface = new EglWindowSurface(eglCore, imageReader.getSurface(), true);
        } else if (width != imageReader.getWidth() || height != imageReader.getHeight()) {
            imageReader.close();
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, IMAGE_BUFFER_COUNT);
            imageReader.setOnImageAvailableListener(new ImageListener(), null);
            if (captureSurface != null) {
                captureSurface.release();
            }
            captureSurface = new EglWindowSurface(eglCore, imageReader.getSurface(), true);
        }
        // The filter's input and output sizes both follow the capture size, because it draws the
        // texture straight into the reader.
        if (filter == null) {
            filter = new GlFilter();
            filter.setOutputSize(width, height);
            filter.setInputSize(width, height);
        } else if (width != filter.getWidth() || height != filter.getHeight()) {
            filter.setOutputSize(width, height);
            filter.setInputSize(width, height);
        }
    }

    /**
     * 根据相机比例配置采集尺寸：输出宽度由外部指定，高度按相机预览比例计算。
     */
    public void configureWithAspect(int width, int heightBase) {
        // heightBase is only checked for zero. The actual height comes from the camera aspect
        // ratio.
        if (width == 0 || heightBase == 0) {
            return;
        }
        // 重置纹理坐标数组
        texCoordBuffer = GlUtil.createFloatBuffer(GlUtil.TEXTURE_COORDS);
        // Example: width 1080 with aspectRatio 0.75 gives (int)(1080 / 0.75) = 1440 rows.
        int outputHeight = (int) (width / CameraConfig.getInstance().aspectRatio);
        if (imageReader == null) {
            imageReader = ImageReader.newInstance(width, outputHeight, PixelFormat.RGBA_8888, IMAGE_BUFFER_COUNT);
            imageReader.setOnImageAvailableListener(new ImageListener(), null);
            if (captureSurface != null) {
                captureSurface.release();
            }
            // eglCore must already exist here, as it does when this is called from setEglContext.
            captureSurface = new EglWindowSurface(eglCore, imageReader.getSurface(), true);
        } else if (width != imageReader.getWidth() || outputHeight != imageReader.getHeight()) {
            imageReader.close();
            imageReader = ImageReader.newInstance(width, outputHeight, PixelFormat.RGBA_8888, IMAGE_BUFFER_COUNT);
            imageReader.setOnImageAvailableListener(new ImageListener(), null);
            if (captureSurface != null) {
                captureSurface.release();
            }
            captureSurface = new EglWindowSurface(eglCore, imageReader.getSurface(), true);
        }
        if (filter == null) {
            filter = new GlFilter();
            filter.setOutputSize(width, outputHeight);
            filter.setInputSize(width, outputHeight);
        } else if (width != filter.getWidth() || outputHeight != filter.getHeight()) {
            filter.setOutputSize(width, outputHeight);
            filter.setInputSize(width, outputHeight);
        }
    }

    /**
     * 将当前 EGL Surface 切换到 ImageReader 的 Surface，准备绘制采集帧。
     */
    private void makeCaptureCurrent() {
        if (captureSurface != null) {
            captureSurface.makeCurrent();
        }
    }

    /**
     * swapBuffers：将已渲染的内容呈现到 ImageReader 的 Surface。
     */
    private void swapCaptureBuffers() {
        if (captureSurface != null) {
            captureSurface.swapBuffers();
        }
    }

    /**
     * 释放所有 ImageCapture 资源（EGL Surface、ImageReader、Filter、EglCore）。
     */
    public void release() {
        // The capture surface is made current first so the filter's GL objects are deleted in the
        // context that created them.
        makeCaptureCurrent();
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (filter != null) {
            filter.release();
            filter = null;
        }
        if (captureSurface != null) {
            captureSurface.release();
            captureSurface = null;
        }
        // The EglCore goes last because the capture surface belongs to it.
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    /**
     * 旋转 Bitmap（用于设备方向校正）。
     *
     * @param degree 旋转角度（顺时针，度）
     * @param source 原始 Bitmap
     * @return 旋转后的新 Bitmap，失败时返回原 Bitmap
     */
    public static Bitmap rotateBitmap(int degree, Bitmap source) {
        // Null or recycled input is returned as it is. The listener calls this only for a positive
        // rotation.
        if (source == null || source.isRecycled()) {
            return source;
        }
        Matrix matrix = new Matrix();
        // Example: 90 degrees turns a 720x1280 bitmap into a 1280x720 one.
        matrix.postRotate(degree);
        try {
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return source;
        }
    }

    /**
     * 像素数据转换：从 ImageReader 的 RGBA 字节数组转为 Android Bitmap 的 ARGB_8888 int[] 格式。
     * <p>转换过程中逐像素读取 R, G, B, A 四个字节并打包为一个 32 位 int。</p>
     */
    private class ImageListener implements ImageReader.OnImageAvailableListener {

        public ImageListener() {
        }

        @Override
        public void onImageAvailable(ImageReader ir) {
            if (callback == null) {
                return;
            }
            Image image = ir.acquireNextImage();
            Image.Plane[] planes = image.getPlanes();
            int planeWidth = image.getWidth();
            int planeHeight = image.getHeight();
            // Example: width 720, pixelStride 4 and rowStride 2944 give rowPadding 2944 - 2880 =
            // 64 bytes, skipped at the end of each row.
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            int rowPadding = rowStride - pixelStride * planeWidth;
            // The whole plane is copied out because its buffer is no longer valid once the image
            // is closed.
            byte[] rawPixels = new byte[planes[0].getBuffer().remaining()];
            planes[0].getBuffer().get(rawPixels);
            int[] pixels = new int[planeWidth * planeHeight];
            int rawIndex = 0;
            int pixelIndex = 0;
            for (int row = 0; row < planeHeight; row++) {
                for (int col = 0; col < planeWidth; col++) {
                    int r = rawPixels[rawIndex] & 0xFF;
                    int g = rawPixels[rawIndex + 1] & 0xFF;
                    int b = rawPixels[rawIndex + 2] & 0xFF;
                    int a = rawPixels[rawIndex + 3] & 0xFF;
                    rawIndex += pixelStride;
                    // The bytes arrive as R, G, B, A and are packed into Bitmap's ARGB int order,
                    // with alpha in the top byte.
                    pixels[pixelIndex++] = (a << 24) | (r << 16) | (g << 8) | b;
                }
                rawIndex += rowPadding;
            }
            Bitmap bmp = Bitmap.createBitmap(pixels, planeWidth, planeHeight, Bitmap.Config.ARGB_8888);
            // Closing the image frees the reader's only buffer slot, so the next capture can be
            // delivered.
            image.close();
            // The rotation is read from OrientationManager when the image arrives, not when the
            // capture was requested.
            int rotation = OrientationManager.getRotationDegrees();
            if (rotation > 0) {
                bmp = ImageCapture.rotateBitmap(rotation, bmp);
            }
            callback.onCaptured(bmp);
        }
    }
}
