/*
 * Runs a dedicated looper thread that owns an EGL context, pulls camera frames from a
 * SurfaceTexture into an OES texture, passes them through a RenderPipeline and presents the result
 * on a window surface. Callers on other threads only change volatile flags and send messages or
 * runnables through a lazily built RenderHandler. All EGL and GL work happens in the handler
 * callbacks on this thread. The expected order is startRendering, then a surface and sizes, then
 * postSurfaceTexture, after which each requestRender draws one frame once both rendering and
 * sizeReady are set. release ends the loop, and run then frees the EGL objects, the OES texture
 * and the listener on the same thread.
 */
package framework.render;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.Surface;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.camera.param.CameraConfig;
import melrelor.egl.EglCore;
import melrelor.egl.EglWindowSurface;
import melrelor.interpolator.GlUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 摄像头 OpenGL ES 渲染线程。
 * <p>
 * 继承 {@link Thread}，内部使用 {@link RenderHandler}
 * 与主线程消息通信，在 GL 线程中完成：EGL 上下文初始化 → SurfaceTexture 帧采集 →
 * 滤镜渲染 → 输出到目标 Surface 的完整流程。
 * </p>
 *
 * <h3>线程模型：</h3>
 * <ul>
 *   <li>{@link #startRendering()} 启动线程</li>
 *   <li>{@link #setSurface(Surface)} / {@link #setSurfaceTexture(SurfaceTexture)} 设置渲染目标</li>
 *   <li>{@link #requestRender()} 请求 GL 线程渲染一帧</li>
 *   <li>{@link #release()} 停止并释放资源</li>
 * </ul>
 */
public class CameraRenderer extends Thread {

    private static final String THREAD_NAME = "CameraRenderer";

    /**
     * 帧监听器接口，上层通过此接口获得 GL 线程内的回调。
     * <p>这些回调均运行在 GL 线程中，可直接进行 GL 操作。</p>
     */
    public interface FrameListener {
        /**
         * 渲染管线完成一帧处理后调用，获取最终输出纹理 ID。
         *
         * @param texId 管线输出的纹理 ID
         * @param timestamp SurfaceTexture 的时间戳（纳秒）
         */
        void onFrameProcessed(int texId, long timestamp);

        /**
         * EGL 环境初始化完成后调用，提供当前 EGLContext，可用于创建共享 EGL 环境。
         *
         * @param eglContext GL 线程当前的 EGLContext
         */
        void onEglContextReady(EGLContext eglContext);

        /**
         * 在管线的两个阶段之间处理中间纹理。
         *
         * @param texId 待处理的纹理 ID
         * @param width 输出宽度
         * @param height 输出高度
         * @return 处理后的纹理 ID
         */
        int processFrame(int texId, int width, int height);

        /**
         * 渲染资源全部释放时回调。
         */
        void onRelease();
    }

    // ======== 核心 EGL / GL 资源 ========

    /** 渲染目标（Surface） */
    private EglWindowSurface eglSurface;
    /** EGL 核心对象 */
    private EglCore eglCore;
    /** 渲染管线 */
    private final RenderPipeline pipeline;
    /** OES 纹理 ID，用于关联 SurfaceTexture */
    private int oesTexture = -1;
    /** 管线输出纹理 ID */
    private int outputTexture;
    /** SurfaceTexture 变换矩阵（STMatrix） */
    private final float[] texMatrix = new float[16];

    // ======== 线程控制 ========

    /** 纹理可更新标志，存储新的 SurfaceTexture 期间为 false */
    private AtomicBoolean frameAvailable = new AtomicBoolean();
    /** 主线程 → GL 线程的消息通道 */
    private RenderHandler handler;
    /** 绑定的 SurfaceTexture（弱引用避免内存泄漏） */
    private WeakReference<SurfaceTexture> textureRef;
    /** 标志：是否有新的 SurfaceTexture 需要绑定 OES */
    private volatile boolean newTextureAvailable;
    /** GL 线程的 Looper */
    private Looper looper;
    /** 帧率计数器 */
    private final FpsCounter fpsCounter;
    /** 相机参数，用于上报帧率 */
    private CameraConfig cameraParams;
    /** 帧回调监听器 */
    private FrameListener listener;

    // ======== 运行状态标志 ========

    /** 线程已启动标志 */
    private volatile boolean started = false;
    /** 渲染就绪标志（EGL 已初始化） */
    private volatile boolean rendering = false;
    /** 尺寸已设置标志 */
    private volatile boolean sizeReady = false;
    /** 运行中标志（Looper.prepare() 完成后置 true） */
    private volatile boolean running = false;

    public CameraRenderer() {
        super(ShadowThread.makeThreadName(THREAD_NAME,
                "\u200bcom.jalnelix.android.lib.media.mediakit.camera.render.CameraRenderer"));
        // The pipeline object exists from construction, but its GL programs and buffers are only
        // created by init on the GL thread once an EGL surface is current.
        pipeline = new RenderPipeline();
        fpsCounter = new FpsCounter();
        // The configuration singleton is captured once, and reportFps reads its fps listener
        // through this field on every frame, while updateFrame re-reads the singleton directly.
        cameraParams = CameraConfig.getInstance();
    }

    /**
     * 启动渲染线程。仅调用一次。
     */
    public void startRendering() {
        // Locking on this serialises concurrent callers so start() runs at most once while started
        // is false. The same monitor guards the looper handshake in run and getLooper.
        synchronized (this) {
            if (!started) {
                ShadowThread.setThreadName(this,
                        "\u200bcom.jalnelix.android.lib.media.mediakit.camera.render.CameraRenderer").start();
                started = true;
            }
        }
    }

    /**
     * 安全释放渲染线程及所有 GL 资源。
     * 先标记不可渲染，再通知 Looper 退出消息循环。
     */
    public void release() {
        // Both flags drop first, so draw messages still queued return early in drawFrame before
        // the loop stops.
        rendering = false;
        sizeReady = false;
        synchronized (this) {
            quitLooper();
        }
    }

    /**
     * Clearing the weak reference makes drawFrame return early until storeTexture records a new
     * SurfaceTexture.
     */
    public void clearTextureRef() {
        if (textureRef != null) {
            textureRef.clear();
        }
    }

    /**
     * 设置渲染目标为原生 Surface。异步发送到 GL 线程处理。
     */
    public void setSurface(Surface surface) {
        // Rendering is switched off at once on the caller's thread, so draws handled before
        // MSG_SET_SURFACE are skipped. initEglWithSurface switches it back on only after the new
        // surface is ready.
        rendering = false;
        // getHandler needs the thread to be alive, so startRendering must have been called before
        // any of these setters.
        Handler h = getHandler();
        h.sendMessage(h.obtainMessage(RenderHandler.MSG_SET_SURFACE, surface));
    }

    /**
     * 仅清除渲染就绪标志，暂停渲染。
     */
    public void pauseRendering(){
        // Nothing here resumes drawing. rendering becomes true again only through
        // initEglWithSurface, initEglWithTexture or onTextureAttached.
        rendering = false;
    }

    /**
     * 设置渲染目标为 SurfaceTexture。异步发送到 GL 线程处理。
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        rendering = false;
        Handler h = getHandler();
        h.sendMessage(h.obtainMessage(RenderHandler.MSG_SET_SURFACE, surfaceTexture));
    }

    /**
     * 设置预览输入尺寸。异步发送到 GL 线程处理。
     */
    public void setPreviewSize(int width, int height) {
        // A single sizeReady flag serves both sizes, so applying either the preview or the output
        // size alone turns drawing back on.
        sizeReady = false;
        Handler h = getHandler();
        h.sendMessage(h.obtainMessage(RenderHandler.MSG_SET_PREVIEW_SIZE, width, height));
    }

    /**
     * 设置最终输出尺寸。异步发送到 GL 线程处理。
     */
    public void setOutputSize(int width, int height) {
        sizeReady = false;
        Handler h = getHandler();
        h.sendMessage(h.obtainMessage(RenderHandler.MSG_SET_OUTPUT_SIZE, width, height));
    }

    /**
     * 应用输出尺寸。更新 pipeline 的输出尺寸，标记就绪。
     */
    public void applyOutputSize(int width, int height) {
        // Runs on the GL thread when reached through MSG_SET_OUTPUT_SIZE. The pipeline forwards
        // sizes to its GL stages only once both input and output sizes are non-zero.
        pipeline.setOutputSize(width, height);
        sizeReady = true;
    }

    /**
     * 应用预览输入尺寸。更新 pipeline 的输入尺寸，标记就绪。
     */
    void applyPreviewSize(int width, int height) {
        pipeline.setInputSize(width, height);
        sizeReady = true;
    }

    /**
     * 将 SurfaceTexture 提交给 GL 线程存储，并标记渲染就绪。
     */
    public void postSurfaceTexture(SurfaceTexture surfaceTexture) {
        // The runnable goes into the handler's task list rather than the message queue. It
        // therefore runs only when the GL thread next handles a message, just before that message.
        post(() -> onTextureAttached(surfaceTexture));
    }

    /**
     * GL 线程：SurfaceTexture 绑定后，先暂停渲染存储纹理，再恢复。
     */
    private void onTextureAttached(SurfaceTexture surfaceTexture) {
        // storeTexture swaps the texture reference under the renderer lock. Rendering is turned on
        // afterwards even if no EGL surface exists yet, because drawFrame still checks eglSurface
        // separately.
        rendering = false;
        storeTexture(surfaceTexture);
        rendering = true;
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    /**
     * 释放所有内部资源（线程退出时调用）。
     * <p>释放: OES 纹理、EglSurface、FrameListener、SurfaceTexture 引用、EglCore</p>
     */
    void releaseResources() {
        // Teardown goes in this order: the OES texture, then the window surface (made current
        // first), then the listener callback, then the weak reference. The EglCore goes last
        // because the surface was created from it.
        if (oesTexture != -1) {
            GlUtil.deleteTexture(oesTexture);
            oesTexture = -1;
        }
        if (eglSurface != null && !eglSurface.isReleased()) {
            eglSurface.makeCurrent();
            eglSurface.release();
            eglSurface = null;
        }
        if (listener != null) {
            listener.onRelease();
            // Nulling the listener stops any further frame callbacks after onRelease.
            listener = null;
        }
        if (textureRef != null) {
            textureRef.clear();
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    /**
     * Called before a new EGL environment is built. eglSurface is nulled even when it was already
     * released, so drawFrame sees no surface.
     */
    private void releaseEgl() {
        if (eglSurface != null && !eglSurface.isReleased()) {
            eglSurface.release();
        }
        eglSurface = null;
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    /**
     * 向 GL 线程投递任务（便捷方法）。
     */
    public void post(Runnable runnable) {
        // 将任务放入 GL 线程 RenderHandler 的任务队列
        getHandler().enqueue(runnable);
    }

    /**
     * 请求 GL 线程渲染一帧（线程已启动时）。
     */
    public void requestRender() {
        // When the thread has not been started, the request is dropped rather than queued.
        if (started) {
            getHandler().sendEmptyMessage(RenderHandler.MSG_DRAW);
        }
    }

    /**
     * GL 线程：通过 Surface 初始化 EGL 环境。
     * 初始化完成后调用 pipeline.init() 创建 GL 资源，并通知 listener（提供 EGLContext）。
     */
    void initEglWithSurface(Surface surface) {
        // An invalid surface leaves EGL untouched and rendering false, as setSurface left it, so
        // no frames are drawn.
        if (!surface.isValid()) {
            return;
        }
        releaseEgl();
        // A null shared context gives this thread its own EGL context, and that EGLContext is
        // later handed to the listener for sharing.
        eglCore = new EglCore(null, 1);
        eglSurface = new EglWindowSurface(eglCore, surface, false);
        // The surface must be current before the GL state calls below and before pipeline.init
        // creates programs and buffers in this context.
        eglSurface.makeCurrent();
        GLES30.glDisable(GLES30.GL_DITHER);
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES30.glEnable(GLES30.GL_CULL_FACE);
        GLES30.glEnable(GLES30.GL_DEPTH_TEST);
        pipeline.init();
        if (listener != null) {
            listener.onEglContextReady(eglCore.getEglContext());
        }
        // Set last so drawFrame never runs against a half-built environment.
        rendering = true;
    }

    /**
     * GL 线程：通过 SurfaceTexture 初始化 EGL 环境（Android O+ 需检查 isReleased()）。
     */
    void initEglWithTexture(SurfaceTexture surfaceTexture) {
        try {
            boolean invalid = false;
            // SurfaceTexture.isReleased exists only from API 26, so older devices skip the check
            // and always proceed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                invalid = surfaceTexture.isReleased();
            }
            if (invalid) {
                return;
            }
            releaseEgl();
            eglCore = new EglCore(null, 1);
            eglSurface = new EglWindowSurface(eglCore, surfaceTexture);
            eglSurface.makeCurrent();
            GLES30.glDisable(GLES30.GL_DITHER);
            GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES30.glEnable(GLES30.GL_CULL_FACE);
            GLES30.glEnable(GLES30.GL_DEPTH_TEST);
            pipeline.init();
            if (listener != null) {
                listener.onEglContextReady(eglCore.getEglContext());
            }
            rendering = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup leaves rendering off and tears down whatever EGL objects
            // were already created.
            rendering = false;
            releaseEgl();
        }
    }

    /**
     * GL 线程：执行一帧渲染。
     * <p>完整流程：检查就绪状态 → 更新纹理帧 → pipeline.process()
     * → eglSurface.swapBuffers() → 回调 onFrameProcessed → FPS 统计。</p>
     */
    void drawFrame() {
        // Drawing needs a ready surface (rendering), applied sizes (sizeReady), an EGL surface and
        // a running loop. A MSG_DRAW received in any other state is simply dropped.
        if (!rendering || !sizeReady || eglSurface == null || !running) {
            return;
        }
        // The SurfaceTexture is weakly held, so once it is collected or the reference is cleared
        // no frame is drawn.
        if (textureRef == null || textureRef.get() == null) {
            return;
        }
        // The window surface is made current at the start of every frame, so updateFrame and the
        // pipeline always draw in this context, whatever surface was current before.
        eglSurface.makeCurrent();
        long timestamp;
        // This is the lock storeTexture takes, so the reference, the pending OES attach and
        // frameAvailable cannot change between reading the texture and latching its frame.
        synchronized (this) {
            SurfaceTexture surfaceTexture = textureRef.get();
            if (surfaceTexture == null) {
                return;
            }
            updateFrame(surfaceTexture);
            timestamp = surfaceTexture.getTimestamp();
        }
        // No OES texture exists until a stored SurfaceTexture has gone through updateFrame, so
        // there is nothing to process yet.
        if (oesTexture == -1) {
            return;
        }
        // The pipeline draws into the current window surface and returns its intermediate texture,
        // or the listener's result when a listener is set. That id is what onFrameProcessed
        // reports.
        outputTexture = pipeline.process(oesTexture, texMatrix, listener);
        // The frame is presented before onFrameProcessed runs.
        eglSurface.swapBuffers();
        if (listener != null) {
            listener.onFrameProcessed(outputTexture, timestamp);
        }
        reportFps();
    }

    /**
     * 更新帧纹理：需要时绑定/重绑定 OES 纹理，调用 SurfaceTexture.updateTexImage()，
     * 读取变换矩阵并按视图比例调整其纵向缩放。
     */
    private void updateFrame(SurfaceTexture surfaceTexture) {
        // After a new SurfaceTexture is stored, the previous texture id is deleted, and a fresh
        // OES texture is created and attached in this context.
        if (newTextureAvailable) {
            if (oesTexture != -1) {
                GlUtil.deleteTexture(oesTexture);
            }
            oesTexture = GlUtil.createOesTexture();
            surfaceTexture.attachToGLContext(oesTexture);
            newTextureAvailable = false;
        }
        boolean isAlive = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isAlive = !surfaceTexture.isReleased();
        }
        // updateTexImage latches the newest camera frame into the OES texture. It is skipped for a
        // released texture, or while frameAvailable is false.
        if (isAlive && frameAvailable.get()) {
            try {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(texMatrix);
                // Worked example: previewWidth 1080, previewHeight 1920, aspectRatio 0.75 and
                // scaleFactor 1 give cropHeight 1920 - 1440 = 480. scale is then 480 / 1920 / 1 /
                // 2 = 0.125, so the y axis is scaled by 0.875.
                int cropHeight = CameraConfig.getInstance().previewHeight
                        - (int) (CameraConfig.getInstance().previewWidth / CameraConfig.getInstance().aspectRatio);
                float scale = (cropHeight / (float) CameraConfig.getInstance().previewHeight)
                        / CameraConfig.getInstance().scaleFactor / 2;

                // scaleM multiplies texMatrix in place on the right, so the y scale applies to
                // texture coordinates before the SurfaceTexture transform does.
                Matrix.scaleM(texMatrix, 0, 1.0f, 1 - scale, 0.0f);

            } catch (Exception e) {
                // A failure is only logged. The draw continues with the previous texture contents
                // and whatever texMatrix already holds.
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the GL thread through postSurfaceTexture. frameAvailable is false only during the
     * swap, and newTextureAvailable tells the next updateFrame to attach a new OES texture.
     */
    private void storeTexture(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            frameAvailable.set(false);
            textureRef = new WeakReference<>(surfaceTexture);
            newTextureAvailable = true;
            frameAvailable.set(true);
        }
    }

    private void reportFps() {
        // The counter advances only while an fps listener is registered.
        if (cameraParams.fpsListener != null) {
            fpsCounter.tick();
            cameraParams.fpsListener.onFpsChanged(fpsCounter.getFps());
        }
    }

    /**
     * 线程入口：初始化 Looper，通知等待方 Looper 就绪，运行消息循环。
     * 循环退出后清空任务与消息，并释放所有资源（releaseResources）。
     */
    @Override
    public void run() {
        // running stays false until Looper.prepare and the looper handshake have finished, which
        // makes drawFrame refuse to draw earlier.
        running = false;
        Looper.prepare();
        // Publishing the looper under the lock and calling notifyAll wakes any caller blocked in
        // getLooper.
        synchronized (this) {
            looper = Looper.myLooper();
            notifyAll();
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
        running = true;
        // Blocks here until quitLooper calls quitSafely.
        Looper.loop();
        // Tasks still in the list and any remaining messages are dropped, so none of them run
        // after the resources are gone.
        getHandler().clearTasks();
        getHandler().removeCallbacksAndMessages(null);
        // Resources are freed on this thread because the EGL context was made current here.
        releaseResources();
        // started is reset so requestRender stops sending draw messages.
        started = false;
    }

    /**
     * 阻塞等待 GL 线程的 Looper 初始化完毕；线程未存活时返回 null。
     */
    private Looper getLooper() {
        // A thread that was never started or has finished has no looper to wait for.
        if (!isAlive()) {
            return null;
        }
        synchronized (this) {
            // wait releases the monitor so run can publish the looper. Both conditions are
            // re-checked after every wake, including after an interruption, and waiting stops if
            // the thread dies first.
            while (isAlive() && looper == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // 被唤醒后继续检查条件
                }
            }
        }
        return looper;
    }

    /**
     * 获取（或创建）主线程 → GL 线程消息通道。
     */
    private RenderHandler getHandler() {
        // The handler is built on first use from the GL looper, and this blocks until run has
        // prepared that looper.
        if (handler == null) {
            handler = new RenderHandler(getLooper(), this);
        }
        return handler;
    }

    /**
     * 安全退出 Looper 消息循环，触发 run() 方法继续执行资源释放逻辑。
     */
    private boolean quitLooper() {
        // Clearing started and running first makes requestRender and drawFrame stop at once,
        // before the loop actually ends.
        started = false;
        running = false;
        Looper looper = getLooper();
        if (looper != null) {
            // quitSafely still lets messages that are already due be handled and drops later ones,
            // after which Looper.loop returns in run.
            looper.quitSafely();
            return true;
        }
        return false;
    }

}
