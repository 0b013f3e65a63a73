/*
 * Runs a dedicated Looper thread that owns the EGL context and window surface, takes surface, size
 * and draw requests as messages through RenderHandler, and renders each SurfaceTexture frame
 * through RenderPipeline. Callers on other threads only flip volatile flags and enqueue messages.
 * The render thread builds EGL in initWithSurface or initWithTexture, and drawFrame proceeds only
 * when a surface, a size and a bound SurfaceTexture are all in place. Stopping quits the looper,
 * after which run() drops queued work and releases GL on its own thread.
 */
package melrelor.render;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.view.Surface;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.camera.callback.ErrorCallback;
import com.jalnelix.android.lib.media.mediakit.camera.param.CameraConfig;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import melrelor.egl.EglCore;
import melrelor.egl.EglWindowSurface;
import melrelor.interpolator.GlUtil;

/**
 * 相机渲染器：在独立线程上管理 EGL 生命周期、驱动渲染管线，并通过 FrameCallback 通知监听者。
 */
public class CameraRenderer extends Thread {

    /**
     * Hooks called on the render thread: onEglContextReady after each new EGL context,
     * onFrameProcessed mid-pipeline where the returned id replaces the texture drawn to screen,
     * onFrameTimestamp after the buffer swap, and onRelease during teardown.
     */
    public interface FrameCallback {
        void onFrameTimestamp(int textureId, long timestampNs);

        int onFrameProcessed(int textureId, int width, int height);

        void onEglContextReady(EGLContext eglContext);

        void onRelease();
    }

    private static final String THREAD_NAME = "CameraRenderer";
    /**
     * Texture id last returned by the pipeline, reported through onFrameTimestamp.
     */
    private int outputTexture;
    private EglCore eglCore;
    private EglWindowSurface windowSurface;
    private final float[] texMatrix = new float[16];
    /**
     * Weak, so the renderer does not keep the SurfaceTexture alive; drawFrame skips frames once it
     * is cleared or collected.
     */
    private WeakReference<SurfaceTexture> textureRef;
    /**
     * Set when a new SurfaceTexture is stored; the next upload creates a fresh GL texture and
     * attaches the SurfaceTexture to it.
     */
    private volatile boolean textureAttachPending;
    /**
     * GL texture attached to the SurfaceTexture, or -1 when none exists yet.
     */
    private int textureId = -1;
    private AtomicBoolean textureReady = new AtomicBoolean();
    private CameraConfig cameraParams = CameraConfig.getInstance();
    private final RenderPipeline pipeline = new RenderPipeline();
    private final FpsCounter fpsCounter = new FpsCounter();
    private RenderHandler handler;
    private Looper looper;
    private volatile boolean started = false;
    /**
     * surfaceReady and sizeSet are written from caller threads and from the render thread;
     * drawFrame needs both true, plus threadReady, before touching GL.
     */
    private volatile boolean surfaceReady = false;
    private volatile boolean sizeSet = false;
    private volatile boolean threadReady = false;
    private FrameCallback listener;
    private ErrorCallback errorCallback;

    public CameraRenderer() {
        super(ShadowThread.makeThreadName(THREAD_NAME,
                "\u200bcom.jalnelix.android.lib.media.mediakit.camera.render.CameraRenderer"));
    }

    /**
     * Starts the thread once; repeated calls are ignored while started is true, and run() clears
     * it again after the looper exits.
     */
    public void startRenderer() {
        synchronized (this) {
            if (!started) {
                ShadowThread.setThreadName(this,
                        "\u200bcom.jalnelix.android.lib.media.mediakit.camera.render.CameraRenderer").start();
                started = true;
            }
        }
    }

    /**
     * Clearing the flags first makes any draw still queued return early; quitLooper then ends the
     * loop, and GL teardown happens in run() on the render thread.
     */
    public void stopRenderer() {
        surfaceReady = false;
        sizeSet = false;
        synchronized (this) {
            quitLooper();
        }
    }

    public void clearSurfaceTexture() {
        if (null != textureRef) {
            textureRef.clear();
        }
    }

    /**
     * surfaceReady stays false until the render thread finishes initWithSurface, so draws arriving
     * in between are skipped.
     */
    public void setSurface(Surface surface) {
        surfaceReady = false;
        RenderHandler renderHandler = getHandler();
        renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.MSG_SURFACE, surface));
    }

    public void pauseRendering() {
        surfaceReady = false;
    }

    public void setSurfaceTexture(SurfaceTexture texture) {
        surfaceReady = false;
        RenderHandler renderHandler = getHandler();
        renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.MSG_SURFACE, texture));
    }

    /**
     * sizeSet drops to false until the render thread applies the size through applyDisplaySize.
     */
    public void setDisplaySize(int width, int height) {
        sizeSet = false;
        RenderHandler renderHandler = getHandler();
        renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.MSG_DISPLAY_SIZE, width, height));
    }

    public void setFrameSize(int width, int height) {
        sizeSet = false;
        RenderHandler renderHandler = getHandler();
        renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.MSG_FRAME_SIZE, width, height));
    }

    /**
     * Runs on the render thread from MSG_FRAME_SIZE; either size message re-enables drawing.
     */
    public void applyFrameSize(int width, int height) {
        pipeline.setFrameSize(width, height);
        sizeSet = true;
    }

    void applyDisplaySize(int width, int height) {
        pipeline.setDisplaySize(width, height);
        sizeSet = true;
    }

    /**
     * The task goes onto RenderHandler's pending list without a message, so it runs when the next
     * message of any kind is handled, such as one from requestDraw.
     */
    public void postSurfaceTexture(SurfaceTexture texture) {
        postRunnable(() -> bindSurfaceTexture(texture));
    }

    private void bindSurfaceTexture(SurfaceTexture texture) {
        surfaceReady = false;
        storeTexture(texture);
        surfaceReady = true;
    }

    public void setListener(FrameCallback frameCallback) {
        listener = frameCallback;
    }

    /**
     * Teardown order: the texture is deleted and the window surface made current and released
     * while the EGL context still exists, the listener is told once and dropped, and the context
     * is released last.
     */
    void releaseGl() {
        if (textureId != -1) {
            GlUtil.deleteTexture(textureId);
            textureId = -1;
        }
        if (null != windowSurface && !windowSurface.isReleased()) {
            windowSurface.makeCurrent();
            windowSurface.release();
            windowSurface = null;
        }
        if (null != listener) {
            listener.onRelease();
            listener = null;
        }
        if (null != textureRef) {
            textureRef.clear();
        }
        if (null != eglCore) {
            eglCore.release();
            eglCore = null;
        }
    }

    /**
     * Drops only the EGL surface and context, leaving the texture id and listener alone; used
     * before building a new context.
     */
    private void releaseEgl() {
        if (null != windowSurface && !windowSurface.isReleased()) {
            windowSurface.release();
        }
        windowSurface = null;
        if (null != eglCore) {
            eglCore.release();
            eglCore = null;
        }
    }

    public void postRunnable(Runnable runnable) {
        RenderHandler renderHandler = getHandler();
        renderHandler.postTask(runnable);
    }

    /**
     * Ignored until startRenderer has run, so no handler is created for a thread that has not
     * started.
     */
    public void requestDraw() {
        if (started) {
            RenderHandler renderHandler = getHandler();
            renderHandler.sendEmptyMessage(RenderHandler.MSG_DRAW);
        }
    }

    /**
     * An invalid Surface returns early, and surfaceReady keeps the false value set by setSurface.
     */
    void initWithSurface(Surface surface) {
        if (!surface.isValid()) {
            return;
        }
        releaseEgl();
        // Each new surface gets a fresh context with no shared parent, so the pipeline's filters
        // are rebuilt on it and the listener receives the new context for sharing.
        eglCore = new EglCore(null, 1);
        windowSurface = new EglWindowSurface(eglCore, surface, false);
        windowSurface.makeCurrent();
        GLES30.glDisable(GLES30.GL_DITHER);
        GLES30.glClearColor(0.f, 0.f, 0.f, 0.f);
        GLES30.glEnable(GLES30.GL_CULL_FACE);
        GLES30.glEnable(GLES30.GL_DEPTH_TEST);

        pipeline.initialize();

        if (listener != null) {
            listener.onEglContextReady(eglCore.getEglContext());
        }

        surfaceReady = true;
    }

    void initWithTexture(SurfaceTexture surfaceTexture) {
        try {
            // isReleased exists only from API 26, so older versions go straight to setup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && surfaceTexture.isReleased()) {
                return;
            }
            releaseEgl();
            eglCore = new EglCore(null, 1);
            windowSurface = new EglWindowSurface(eglCore, surfaceTexture);
            windowSurface.makeCurrent();
            GLES30.glDisable(GLES30.GL_DITHER);
            GLES30.glClearColor(0.f, 0.f, 0.f, 0.f);
            GLES30.glEnable(GLES30.GL_CULL_FACE);
            GLES30.glEnable(GLES30.GL_DEPTH_TEST);

            pipeline.initialize();
            if (listener != null) {
                listener.onEglContextReady(eglCore.getEglContext());
            }

            surfaceReady = true;
        } catch (Exception e) {
            e.printStackTrace();
            surfaceReady = false;
            releaseEgl();
        }
    }

    void drawFrame() {
        // Every prerequisite is checked before any GL call: a surface, a size, the looper running,
        // and a SurfaceTexture that has not been cleared or collected.
        if (!surfaceReady || !sizeSet
                || windowSurface == null || !threadReady
                || textureRef == null
                || textureRef.get() == null) {
            return;
        }
        windowSurface.makeCurrent();
        SurfaceTexture surfaceTexture;
        long timestamp;
        // Locked together with storeTexture so a texture swap cannot land between the attach,
        // updateTexImage and the timestamp read.
        synchronized (this) {
            surfaceTexture = textureRef.get();
            if (surfaceTexture == null) {
                return;
            }
            uploadFrame(surfaceTexture);
            timestamp = surfaceTexture.getTimestamp();
        }
        // Still -1 only when no attach has happened, so nothing is drawn.
        if (textureId == -1) {
            return;
        }
        outputTexture = pipeline.processFrame(textureId, texMatrix, listener);
        // The frame is presented before the listener hears about it, and the frame-rate report
        // follows.
        windowSurface.swapBuffers();
        if (null != listener) {
            listener.onFrameTimestamp(outputTexture, timestamp);
        }
        reportFps();
    }

    private void uploadFrame(SurfaceTexture surfaceTexture) {
        // Replacing the SurfaceTexture discards the previous GL texture and attaches the new one
        // to a newly created id, on the render thread with the context current.
        if (textureAttachPending) {
            if (textureId != -1) {
                GlUtil.deleteTexture(textureId);
            }
            textureId = GlUtil.createTexture();
            surfaceTexture.attachToGLContext(textureId);
            textureAttachPending = false;
        }
        // updateTexImage is skipped for a released SurfaceTexture on API 26+, and while
        // storeTexture is mid-swap.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !surfaceTexture.isReleased())
                && textureReady.get()) {
            try {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(texMatrix);
                // Crops the texture vertically: with sourceWidth 1000, sourceHeight 1500 and
                // aspectRatio 2, yOffset is (1000 - 750) / 1000 = 0.25, so after the translate and
                // scale a y of 0..1 maps to 0.125..0.875 before the SurfaceTexture transform,
                // keeping the middle 75%.
                float frameHalf = CameraConfig.getInstance().sourceWidth;
                float yOffset = (frameHalf - CameraConfig.getInstance().sourceHeight / CameraConfig.getInstance().aspectRatio) / frameHalf;
                Matrix.translateM(texMatrix, 0, 0, yOffset / 2, 0);
                Matrix.scaleM(texMatrix, 0, 1, 1 - yOffset, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Under the same lock as drawFrame's upload, so the new reference and the attach flag are seen
     * together.
     */
    private void storeTexture(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            textureReady.set(false);
            textureRef = new WeakReference<SurfaceTexture>(surfaceTexture);
            textureAttachPending = true;
            textureReady.set(true);
        }
    }

    /**
     * Frames are counted only while the shared config holds an audioProcessor, which then receives
     * the current rate through onProgress.
     */
    private void reportFps() {
        if (cameraParams.audioProcessor != null) {
            fpsCounter.recordFrame();
            cameraParams.audioProcessor.onProgress(fpsCounter.currentFps());
        }
    }

    /**
     * The Looper is published under the instance lock and notifyAll wakes threads blocked in
     * waitForLooper; threadReady flips only after the looper and display priority are set.
     */
    @Override
    public void run() {
        threadReady = false;
        Looper.prepare();
        synchronized (CameraRenderer.this) {
            looper = Looper.myLooper();
            CameraRenderer.this.notifyAll();
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
        // 到此为止，后台已经准备好消息循环，接下来只需等待渲染指令驱动。
        threadReady = true;

        // Blocks here until quitLooper calls quitSafely.
        Looper.loop();

        // Once the loop ends, queued tasks and messages are discarded unrun, then GL is released
        // on this thread.
        getHandler().clearPendingTasks();
        getHandler().removeCallbacksAndMessages(null);
        // Looper 退出后释放 GL 资源。
        releaseGl();
        started = false;
    }

    /**
     * Waits for run() to publish its Looper, looping on past interrupts; returns null when the
     * thread is not alive.
     */
    private Looper waitForLooper() {
        Looper result = null;
        if (isAlive()) {
            synchronized (this) {
                while (isAlive() && (looper == null)) {
                    try {
                        CameraRenderer.this.wait();
                    } catch (InterruptedException e) {
                    }
                }
                result = looper;
            }
        }
        return result;
    }

    /**
     * Created on first use and reused; the first caller may block in waitForLooper until run() has
     * published the Looper.
     */
    private RenderHandler getHandler() {
        if (handler == null) {
            handler = new RenderHandler(waitForLooper(), this);
        }
        return handler;
    }

    /**
     * quitSafely lets messages already due run before the loop ends; returns false if no looper
     * could be obtained.
     */
    private boolean quitLooper() {
        boolean result = false;
        started = false;
        threadReady = false;
        Looper looper = waitForLooper();
        if (looper != null) {
            looper.quitSafely();
            result = true;
        }
        return result;
    }

    public void setErrorCallback(ErrorCallback callback) {
        errorCallback = callback;
    }

    public ErrorCallback getErrorCallback() {
        return errorCallback;
    }
}
