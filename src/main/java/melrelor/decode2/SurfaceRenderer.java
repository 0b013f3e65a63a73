/*
 * Gives a hardware decoder a Surface backed by an external OES texture and draws the latched
 * picture into other textures with an HDR shader. The constructor sizes the texture to the display
 * size, attaches the frame listener and picks a PQ or HLG shader. onFrameAvailable sets a flag
 * under the lock. awaitFrameWithTimeout waits on that lock, then latches the image and its
 * transform matrix. drawTo renders it scaled to fit the set width and height. release wakes any
 * waiter and frees the Surface and the SurfaceTexture.
 */
package melrelor.decode2;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.jalnelix.android.lib.media.mediakit.core.opengl.EglCore;
import com.jalnelix.android.lib.media.mediakit.core.opengl.GlTexture;
import com.jalnelix.android.lib.media.mediakit.core.opengl.HdrTextureRenderer;

import melrelor.image.MatrixUtils;
import melrelor.image.MediaLog;
import melrelor.media2.MediaMetadata;

/**
 * Surface渲染器，创建一对象和textureRenderer的时候，直接创建GL的纹理
 */
class SurfaceRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private MediaMetadata source;
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    private final HdrTextureRenderer renderer;
    private final Object lock = new Object();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean released = false;

    // 新帧到达标记
    private int frameAvailable;

    // 上下翻转的变换矩阵
    private static final float[] transformMatrix = MatrixUtils.newIdentityMatrix();

    static {
        Matrix.scaleM(transformMatrix, 0, 1, -1, 1);
        Matrix.translateM(transformMatrix, 0, 0, -1, 0);
    }

    SurfaceRenderer(MediaMetadata source) {
        this.source = source;
        // 从GL状态创建一个纹理
        GlTexture texture = GlTexture.obtainTextureOes();
        texture.setWidth(source.getDisplayWidth());
        texture.setHeight(source.getDisplayHeight());
        surfaceTexture = new SurfaceTexture(texture.getTextureId());
        surface = new Surface(surfaceTexture);
        // From API 21 the callback is delivered through the main-looper handler; older versions
        // register without a handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            surfaceTexture.setOnFrameAvailableListener(this, handler);
        } else {
            surfaceTexture.setOnFrameAvailableListener(this);
        }

        // 纹理渲染器
        renderer = new HdrTextureRenderer();
        EglCore.getInstance().makeCurrent();
        // 设置纹理
        renderer.setTexture(texture);
        EglCore.getInstance().makeCurrent();
        // PQ takes precedence when a source reports both; with neither, no HDR shader is enabled.
        if (source.isPq()) {
            renderer.enablePqShader();
        } else if (source.isHlg()) {
            renderer.enableHlgShader();
        }
    }

    public void release() {
        if (released) {
            return;
        }
        // 唤醒等待中的线程
        synchronized (lock) {
            // Setting released and clearing the flag under the lock makes a waiting
            // awaitFrameWithTimeout leave its loop without latching.
            released = true;
            frameAvailable = 0;
            lock.notifyAll();
        }
        surface.release();
        surfaceTexture.release();
    }

    public Surface getSurface() {
        // 硬解码，能从硬解码器拿到的Surface
        return surface;
    }

    public void awaitFrame() {
        awaitFrameWithTimeout(1000);
    }

    public void discardFrame() {
        if (released) {
            return;
        }
        // 检测（检测纹理到达？）
        synchronized (lock) {
            // A pending frame is dropped and the flag cleared, so the next awaitFrame waits for a
            // newer one.
            if (frameAvailable > 0) {
                // 丢弃
                surfaceTexture.releaseTexImage();
                frameAvailable = 0;
            }
        }
    }

    public void awaitFrameWithTimeout(long timeout) {
        if (released) {
            return;
        }
        // 等待新帧到达
        synchronized (lock) {
            long time1 = System.currentTimeMillis();
            // Waits in 10 ms slices and measures elapsed time itself, so a timeout of 1000 gives
            // up just after one second. An interrupted or spurious wakeup is logged or ignored,
            // and the loop goes round again.
            while (frameAvailable <= 0 && !released) {
                try {
                    lock.wait(10);
                } catch (Exception e) {
                    MediaLog.error(e);
                }
                // 超时则放弃等待
                if (System.currentTimeMillis() - time1 > timeout) {
                    break;
                }
            }
            // On timeout nothing is latched, and the texture keeps its previous picture.
            if (frameAvailable > 0 && !released) {
                // 更新当前的纹理
                surfaceTexture.updateTexImage();
                // The SurfaceTexture's transform matrix is copied into the renderer's texture
                // matrix so the next draw samples the latched image with it.
                surfaceTexture.getTransformMatrix(renderer.getTextureMatrix());
                frameAvailable = 0;
            }
        }
    }

    private int lastWidth = -1;
    private int lastHeight = -1;

    // 绘制到特定纹理
    public void drawTo(GlTexture texture) {
        // 按目标尺寸等比缩小渲染尺寸
        if (width != lastWidth || height != lastHeight) {
            int textureWidth = source.getDisplayWidth();
            int textureHeight = source.getDisplayHeight();
            lastWidth = width;
            lastHeight = height;
            float scaleX = (lastWidth * 1.0f) / textureWidth;
            float scaleY = (lastHeight * 1.0f) / textureHeight;
            float s = Math.min(scaleX, scaleY);
            if (s > 0 && s < 1.0f) {
                int scaledWidth = (int) (s * textureWidth);
                int scaledHeight = (int) (s * textureHeight);
                renderer.setWidth(scaledWidth);
                renderer.setHeight(scaledHeight);
            } else {
                renderer.setWidth(textureWidth);
                renderer.setHeight(textureHeight);
            }
        }
        texture.drawFrom(renderer);
    }

    private int width;

    public void setWidth(int width) {
        this.width = width;
    }

    private int height;

    public void setHeight(int height) {
        this.height = height;
    }

    public void setTransform(float[] transform) {
        renderer.setTransform(transform);
    }

    public void setAlpha(float alpha) {
        this.renderer.setAlpha(alpha);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (lock) {
            // 新帧可用，唤醒等待线程
            frameAvailable = 1;
            lock.notifyAll();
        }
    }
}
