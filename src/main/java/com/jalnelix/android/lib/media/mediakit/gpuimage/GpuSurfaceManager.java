/*
 * Owns one shared EGL context and a set of GL threads. Each thread is a HandlerThread whose
 * SurfaceHandler drives one EGL surface, either a window surface for on-screen output or an
 * offscreen one. Every new surface gets its own thread and an EglContext created from glContext.
 * Its constructor registers it and queues an init message, so later runnables, timestamp swaps and
 * release messages run in order on that thread after the surface is initialised.
 * createSurfaceTexture and createTextureId borrow a 1x1 offscreen surface to make a texture on a
 * GL thread and block the caller until it is made or 5 seconds pass.
 */
package com.jalnelix.android.lib.media.mediakit.gpuimage;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.Surface;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import melrelor.egl.EglContext;
import melrelor.egl.EglSurface;
import melrelor.egl.OffscreenEglSurface;
import melrelor.egl.WindowEglSurface;
import melrelor.image.GlUtils;
import melrelor.image.ListUtils;
import melrelor.image.MatrixUtils;
import melrelor.image.MediaLog;

/**
 * OpenGL环境管理
 * <pre>
 *     支持的出口：
 *          1. 屏幕窗口 {@link GpuSurfaceManager#createScreenSurface(Object, boolean)}
 *          2. 离屏缓冲 {@link GpuSurfaceManager#createBufferSurface(int, int)}
 *          3. SurfaceTexture纹理 {@link GpuSurfaceManager#createSurfaceTexture()}
 * </pre>
 */
public class GpuSurfaceManager {

    /**
     * These are fixed 4x4 texture transforms returned by GpuSurfaceTexture.getTransformMatrix.
     * Scaling y by -1 and then translating y by -1 maps a point (u, v) to (u, 1 - v), so v=0
     * becomes 1.
     */
    private static final float[] FLIP_MATRIX;
    private static final float[] ROTATE_90_MATRIX;
    private static final float[] ROTATE_180_MATRIX;
    private static final float[] ROTATE_270_MATRIX;

    static {
        FLIP_MATRIX = MatrixUtils.newIdentityMatrix();
        Matrix.scaleM(FLIP_MATRIX, 0, 1, -1, 1);
        Matrix.translateM(FLIP_MATRIX, 0, 0, -1, 0);

        // Tracing the steps from last to first, a point (u, v) goes to (u, v-1), is rotated to
        // (1-v, u), then becomes (1-v, u-1) and finally (1-v, 1-u). So (1, 0) maps to (1, 0) and
        // (0, 0) maps to (1, 1).
        ROTATE_90_MATRIX = MatrixUtils.newIdentityMatrix();
        Matrix.scaleM(ROTATE_90_MATRIX, 0, 1, -1, 1);
        Matrix.translateM(ROTATE_90_MATRIX, 0, 0, -1, 0);
        Matrix.rotateM(ROTATE_90_MATRIX, 0, 90, 0, 0, 1);
        Matrix.translateM(ROTATE_90_MATRIX, 0, 0, -1, 0);

        // The same trace gives (u, v) → (u-1, v-1) → (1-u, 1-v) → (1-u, -v) → (1-u, v), which
        // mirrors horizontally only.
        ROTATE_180_MATRIX = MatrixUtils.newIdentityMatrix();
        Matrix.scaleM(ROTATE_180_MATRIX, 0, 1, -1, 1);
        Matrix.translateM(ROTATE_180_MATRIX, 0, 0, -1, 0);
        Matrix.rotateM(ROTATE_180_MATRIX, 0, 180, 0, 0, 1);
        Matrix.translateM(ROTATE_180_MATRIX, 0, -1, -1, 0);

        // The same trace gives (u, v) → (u-1, v) → (v, 1-u) → (v, -u) → (v, u), which swaps the
        // two axes.
        ROTATE_270_MATRIX = MatrixUtils.newIdentityMatrix();
        Matrix.scaleM(ROTATE_270_MATRIX, 0, 1, -1, 1);
        Matrix.translateM(ROTATE_270_MATRIX, 0, 0, -1, 0);
        Matrix.rotateM(ROTATE_270_MATRIX, 0, 270, 0, 0, 1);
        Matrix.translateM(ROTATE_270_MATRIX, 0, -1, 0, 0);
    }

    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance.
     */
    private static volatile GpuSurfaceManager instance = null;

    public static GpuSurfaceManager getInstance() {
        if (instance == null) {
            synchronized (GpuSurfaceManager.class) {
                if (instance == null) {
                    instance = new GpuSurfaceManager();
                }
            }
        }
        return instance;
    }

    // 已注册的OpenGL处理线程
    private List<SurfaceHandler> activeSurfaces = new CopyOnWriteArrayList<>();
    /**
     * Holds the context of each surface created since the last releaseAll. These contexts are
     * released only when the last registered surface handles a release-and-quit message.
     */
    private List<EglContext> activeContexts = new CopyOnWriteArrayList<>();
    /**
     * The root context that each surface's context is created from. releaseAll only drops this
     * reference.
     */
    private EglContext glContext = null;

    /**
     * 开启共享的OpenGL上下文
     */
    private synchronized void ensureGlContext() {
        // The context is created once and reused until releaseAll nulls it; the next surface
        // creation then makes a new one.
        if (glContext != null) {
            return;
        }
        glContext = new EglContext();
    }

    /**
     * 创建滤镜专用线程
     */
    private Looper createSurfaceLooper(String threadName) {
        // The thread name gets the current registry size as a suffix, so with two surfaces
        // registered it becomes BufferSurfaceThread2. Names can repeat after surfaces are
        // released. HandlerThread.getLooper blocks until the started thread has prepared its
        // looper.
        HandlerThread thread = ShadowHandlerThread.newHandlerThread(threadName + activeSurfaces.size(), "\u200bcom.jalnelix.android.lib.media.mediakit.gpuimage.GpuSurface");
        ShadowThread.setThreadName(thread, "\u200bcom.jalnelix.android.lib.media.mediakit.gpuimage.GpuSurface").start();
        return thread.getLooper();
    }

    /**
     * 创建Surface纹理.
     *
     * @return GpuSurfaceTexture
     */
    public GpuSurfaceTexture createSurfaceTexture() {
        // The OES texture is generated on a GL thread with a context current. The helper surface
        // stays alive as the texture's owner until GpuSurfaceTexture.release(). The caller waits
        // at most 5 seconds; on timeout the exception is only logged and null is returned.
        ensureGlContext();
        // 保证线程顺序执行
        final Object wait = new Object();
        // 保证线程共享数据同步
        final AtomicInteger textureId = new AtomicInteger();
        final AtomicReference<GpuSurfaceTexture> textureRef = new AtomicReference<>();
        final BufferSurface surface = createDefaultBufferSurface();
        // The constructor queued the init message first, so the surface is initialised before this
        // task runs.
        surface.runOnGlThread(() -> createTextureOnThread(textureId, textureRef, surface, wait));
        synchronized (wait) {
            try {
                wait.wait(5000);
                if (textureRef.get() == null) {
                    throw new RuntimeException("surface texture create fail");
                }
            } catch (Exception e) {
                MediaLog.error(e);
            }
        }
        return textureRef.get();
    }

    private void createTextureOnThread(AtomicInteger textureId, AtomicReference<GpuSurfaceTexture> textureRef, BufferSurface surface, Object wait) {
        textureId.set(GlUtils.createOesTexture());
        textureRef.set(new GpuSurfaceTexture(textureId.get(), surface));
        synchronized (wait) {
            wait.notifyAll();
        }
    }

    /**
     * Same handshake, but for a plain texture. The release message is queued right after the task,
     * so the helper surface and its thread finish once the id is made. If nothing was made within
     * 5 seconds, -1 is returned.
     */
    public int createTextureId() {
        ensureGlContext();
        // 保证线程顺序执行
        final Object wait = new Object();
        // 保证线程共享数据同步
        final AtomicInteger textureId = new AtomicInteger(-1);
        final BufferSurface surface = createDefaultBufferSurface();
        surface.runOnGlThread(() -> createTextureIdOnThread(textureId, wait));
        surface.sendReleaseMessage();
        synchronized (wait) {
            try {
                wait.wait(5000);
                if (textureId.get() < 0) {
                    throw new RuntimeException("surface texture create fail");
                }
            } catch (Exception e) {
                MediaLog.error(e);
            }
        }
        return textureId.get();
    }

    private static void createTextureIdOnThread(AtomicInteger textureId, Object wait) {
        textureId.set(GlUtils.createTexture());
        synchronized (wait) {
            wait.notifyAll();
        }
    }

    /**
     * 创建渲染Surface.
     *
     * @param target  目标Surface
     * @param flipped 是否需要翻转画面
     * @return SurfaceHandler.
     */
    public synchronized ScreenSurface createScreenSurface(Object target, boolean flipped) {
        return createScreenSurface(target, flipped, false);
    }

    /**
     * mainThread selects 1 instead of 0 as the second argument of the surface's EglContext.
     */
    public synchronized ScreenSurface createScreenSurface(Object target, boolean flipped, boolean mainThread) {
        ensureGlContext();
        Looper looper = createSurfaceLooper("ScreenSurfaceThread");
        return new ScreenSurface(looper, target, flipped, mainThread);
    }

    /**
     * 创建 BufferSurface
     */
    public synchronized BufferSurface createBufferSurface(int width, int height) {
        ensureGlContext();
        Looper looper = createSurfaceLooper("BufferSurfaceThread");
        return new BufferSurface(looper, width, height);
    }

    public synchronized BufferSurface createDefaultBufferSurface() {
        ensureGlContext();
        Looper looper = createSurfaceLooper("BufferSurfaceThread");
        return new BufferSurface(looper);
    }

    /**
     * 释放所有Surface及上下文
     */
    public synchronized void releaseAll() {
        // Each handler gets a release with arg1 set to 1, so the last one to process it releases
        // every context in the list it captured at construction. The new lists installed below are
        // not seen by those handlers.
        for (SurfaceHandler handler : activeSurfaces) {
            handler.sendReleaseAndQuit();
        }
        activeSurfaces = new CopyOnWriteArrayList<>();
        activeContexts = new CopyOnWriteArrayList<>();
        glContext = null;
    }

    /***
     * OpenGL渲染线程通信Handler
     */
    class SurfaceHandler<T extends EglSurface, O extends SurfaceHandler<T, O>> extends Handler {

        /**
         * Message codes checked in handleMessage. MSG_RELEASE uses arg1 to tell a plain release
         * (0) from release-and-quit (1).
         */
        private static final int MSG_ATTACH = 1;
        private static final int MSG_RUNNABLE = 2;
        private static final int MSG_TIMESTAMP = 3;
        private static final int MSG_RELEASE = 4;

        private final T source;
        /**
         * Both lists are captured as they are at construction. After releaseAll, existing handlers
         * keep working on the old lists.
         */
        private final List<EglContext> contexts;
        private final List<SurfaceHandler> surfaceRegistry;
        private final List<ReleaseListener<O>> releaseListeners = new ArrayList<>();
        private final List<ErrorListener2> errorListeners = new CopyOnWriteArrayList<>();

        /**
         * Registers the surface's context and the handler itself, then queues MSG_ATTACH so that
         * source.init() runs on the looper thread before any later message.
         */
        SurfaceHandler(Looper looper, T source) {
            super(looper);
            this.source = source;
            this.contexts = activeContexts;
            this.surfaceRegistry = activeSurfaces;
            contexts.add(source.getContext());
            surfaceRegistry.add(this);
            sendInitMessage();
        }

        public T getSource() {
            return source;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The thread's priority is set to urgent display again on every message it
                // handles.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                if (msg.what == MSG_ATTACH) {
                    source.init();
                } else if (msg.what == MSG_RUNNABLE) {
                    // 滤镜Runnable任务
                    Runnable runnable = (Runnable) msg.obj;
                    if (runnable != null) {
                        runnable.run();
                    }
                } else if (msg.what == MSG_TIMESTAMP) {
                    // 按时间戳提交画面
                    seekTo((Long) msg.obj);
                } else if (msg.what == MSG_RELEASE) {
                    // 通知释放回调
                    notifyReleaseListeners();
                    // 释放当前surface
                    source.release();
                    surfaceRegistry.remove(this);
                    // arg1 is 1 only for sendReleaseAndQuit, so a plain sendReleaseMessage never
                    // releases contexts. Both kinds quit the looper, which drops any message
                    // queued after the release.
                    if (msg.arg1 == 1 && surfaceRegistry.size() == 0) {
                        // 释放所有关联的上下文
                        for (EglContext context : contexts) {
                            context.release();
                        }
                    }
                    getLooper().quit();
                }
            } catch (Exception e) {
                // Any exception from init, a task, a swap or a release is logged and passed to
                // each error listener. A failure during release before the quit leaves the thread
                // running.
                MediaLog.error(e);
                for (ErrorListener2 errorListener : errorListeners) {
                    errorListener.onError(e);
                }
            }
        }

        private void sendInitMessage() {
            Message message = Message.obtain();
            message.what = MSG_ATTACH;
            sendMessage(message);
        }

        /**
         * 在GL线程内执行任务
         */
        public void runOnGlThread(Runnable runnable) {
            Message message = Message.obtain();
            message.what = MSG_RUNNABLE;
            message.obj = runnable;
            sendMessage(message);
        }

        public void seekTo(long timestamp) {
            // On the GL thread, only a window surface acts. It sets a presentation time of
            // timestamp multiplied by 1000 (a negative value skips this) and then swaps. From any
            // other thread the call is posted as MSG_TIMESTAMP, which re-enters this method on the
            // GL thread.
            if (Looper.myLooper() == getLooper()) {
                if (source instanceof WindowEglSurface) {
                    if (timestamp >= 0) {
                        source.setPresentationTime(timestamp * 1000);
                    }
                    source.swapBuffers();
                }
            } else {
                Message message = Message.obtain();
                message.what = MSG_TIMESTAMP;
                message.obj = timestamp;
                sendMessage(message);
            }
        }

        public void sendReleaseMessage() {
            Message message = Message.obtain();
            message.what = MSG_RELEASE;
            sendMessage(message);
        }

        private void sendReleaseAndQuit() {
            Message message = Message.obtain();
            message.what = MSG_RELEASE;
            message.arg1 = 1;
            sendMessage(message);
        }

        /**
         * Casts this to O, the concrete subclass given as the type parameter.
         */
        public final void notifyReleaseListeners() {
            for (ReleaseListener<O> listener : releaseListeners) {
                listener.onRelease((O) this);
            }
        }

        /**
         * addIfAbsent keeps a listener from being registered twice.
         */
        public void addReleaseListener(ReleaseListener<O> listener) {
            ListUtils.addIfAbsent(releaseListeners, listener);
        }

        public void addErrorListener(ErrorListener2 listener) {
            ListUtils.addIfAbsent(errorListeners, listener);
        }

    }

    /**
     * SurfaceHandler摧毁回调
     */
    public interface ReleaseListener<T extends SurfaceHandler> {

        void onRelease(T handler);
    }

    /**
     * GpuSurfaceManager -> SurfaceHandler error处理
     */
    public interface ErrorListener2 {

        void onError(Exception e);
    }

    public class BufferSurface extends SurfaceHandler<OffscreenEglSurface, BufferSurface> {

        public BufferSurface(Looper looper, int width, int height) {
            // glContext is read at call time, so it must already exist; every factory method calls
            // ensureGlContext first.
            super(looper, new OffscreenEglSurface(new EglContext(glContext, 0), width, height));
        }

        BufferSurface(Looper looper) {
            // A 1x1 size is enough for the helper surfaces that only create textures.
            this(looper, 1, 1);
        }
    }

    /**
     * 渲染到屏幕的线程
     */
    public class ScreenSurface extends SurfaceHandler<WindowEglSurface, ScreenSurface> {

        private Object target;

        /**
         * forceMainThread selects 1 instead of 0 as the context's second argument.
         */
        private ScreenSurface(Looper looper, Object target, boolean flip, boolean forceMainThread) {
            super(looper, new WindowEglSurface(
                    new EglContext(glContext, forceMainThread ? 1 : 0),
                    target, flip));
            this.target = target;
        }

        public Object getTarget() {
            return target;
        }

        @Override
        public boolean equals(Object o) {
            // Two screen surfaces are equal when they draw to the same target object, so a
            // collection treats a second surface for one target as a duplicate.
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            ScreenSurface that = (ScreenSurface) o;
            return Objects.equals(target, that.target);
        }

        @Override
        public int hashCode() {
            return Objects.hash(target);
        }
    }

    /**
     * 纹理数据存储
     */
    public class GpuSurfaceTexture extends SurfaceTexture implements SurfaceTexture.OnFrameAvailableListener {

        private final Object frameLock = new Object();
        private final SurfaceHandler owner;
        private boolean frameAvailable;
        private int textureId;
        private Surface surface;
        private int rotation = 0;

        /**
         * The release listener is registered on the owner so that the real SurfaceTexture release
         * and the texture deletion run on the owner's GL thread when it processes its release
         * message.
         */
        private GpuSurfaceTexture(final int textureId, SurfaceHandler handler) {
            super(textureId);
            setOnFrameAvailableListener(this);
            this.textureId = textureId;
            this.surface = new Surface(this);
            this.owner = handler;
            handler.addReleaseListener(new ReleaseListener() {
                @Override
                public void onRelease(SurfaceHandler handler) {
                    // 释放基础资源
                    GpuSurfaceTexture.super.release();
                    GlUtils.deleteTexture(textureId);
                }
            });
        }

        @Override
        public void release() {
            // Nothing is freed here directly. The frame listener is detached and the owner's
            // thread is asked to release, and its listener then frees the SurfaceTexture and the
            // GL texture. This also ends the owner's thread.
            setOnFrameAvailableListener(null);
            owner.sendReleaseMessage();
        }

        /**
         * 开放纹理旋转接口
         */
        public void setRotation(int rotation) {
            this.rotation = rotation;
        }

        public int getTextureId() {
            return textureId;
        }

        public Surface getSurface() {
            return surface;
        }

        /**
         * 阻塞画面获取
         */
        public void awaitFrame() {
            // Waits in 2.5-second steps until onFrameAvailable sets the flag, then clears it so
            // each call consumes one frame. If no frame ever arrives, the call blocks
            // indefinitely.
            synchronized (frameLock) {
                while (!frameAvailable) {
                    try {
                        frameLock.wait(2500);
                    } catch (Exception e) {
                        MediaLog.error(e);
                    }
                }
                frameAvailable = false;
            }
        }

        @Override
        public void getTransformMatrix(float[] mMatrix) {
            // The SurfaceTexture's own transform is ignored and one of the fixed matrices is
            // copied instead. A rotation other than 90, 180 or 270, such as 0, gives the flip
            // matrix. mMatrix.length values are copied, so the array must not be longer than 16.
            if (mMatrix == null) {
                return;
            }
            float[] matrix = FLIP_MATRIX;
            if (rotation == 90) {
                matrix = ROTATE_90_MATRIX;
            } else if (rotation == 180) {
                matrix = ROTATE_180_MATRIX;
            } else if (rotation == 270) {
                matrix = ROTATE_270_MATRIX;
            }
            System.arraycopy(matrix, 0, mMatrix, 0, mMatrix.length);
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // The flag is set even if updateTexImage fails, so awaitFrame still returns for that
            // frame.
            synchronized (frameLock) {
                frameAvailable = true;
                try {
                    surfaceTexture.updateTexImage();
                } catch (Exception e) {
                    MediaLog.error(e);
                }
                frameLock.notifyAll();
            }
        }
    }
}
