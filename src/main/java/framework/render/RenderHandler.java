/*
 * Runs on the renderer's GL looper and turns messages into calls on a weakly held CameraRenderer:
 * surface setup, preview and output sizes, and frame drawing. A separate list of runnables is
 * filled by enqueue from any thread and drained at the start of every handled message. Posted
 * tasks therefore run on the GL thread just before the next message. The list is guarded by the
 * handler's own monitor.
 */
package framework.render;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 渲染线程消息处理器，负责将主线程发来的 Surface、尺寸变更等指令转发给 {@link CameraRenderer}。
 * <p>
 * 使用 {@link WeakReference} 持有 CameraRenderer，防止 Handler 消息队列持有渲染器引用
 * 导致内存泄漏。在处理消息前会先执行 {@link #runPendingTasks()} 清空任务队列。
 * </p>
 */
public class RenderHandler extends Handler {

    /** 消息类型：设置渲染目标 Surface（值 1） */
    static final int MSG_SET_SURFACE = 1;

    /** 消息类型：设置预览输入尺寸，arg1=width, arg2=height（值 2） */
    static final int MSG_SET_PREVIEW_SIZE = 2;

    /** 消息类型：未使用（值 3） */
    static final int MSG_RESERVED = 3;

    /** 消息类型：执行一帧渲染（值 4） */
    static final int MSG_DRAW = 4;

    /** 消息类型：设置输出尺寸，arg1=width, arg2=height（值 8） */
    static final int MSG_SET_OUTPUT_SIZE = 8;

    private final WeakReference<CameraRenderer> renderer;

    private ArrayList<Runnable> tasks = new ArrayList<>();

    public RenderHandler(Looper looper, CameraRenderer renderer) {
        super(looper);
        this.renderer = new WeakReference<>(renderer);
    }

    @Override
    public void handleMessage(Message message) {
        // Once the renderer is collected, messages are ignored and pending tasks are not run.
        if (renderer.get() == null) {
            // 弱引用已释放，CameraRenderer 已被回收
            return;
        }

        // 每次处理任何消息前，先执行待处理的任务队列
        runPendingTasks();

        // Pending tasks have already run at this point, so a SurfaceTexture posted with
        // postSurfaceTexture is stored before a draw that follows it.
        CameraRenderer cr = renderer.get();
        switch (message.what) {
            // The object's type chooses the setup path: a holder or Surface goes through
            // initEglWithSurface, a SurfaceTexture through initEglWithTexture, and any other
            // object is ignored.
            case MSG_SET_SURFACE:
                // 兼容多种 Surface 类型：SurfaceHolder、原生 Surface、SurfaceTexture
                if (message.obj instanceof SurfaceHolder) {
                    cr.initEglWithSurface(((SurfaceHolder) message.obj).getSurface());
                } else if (message.obj instanceof Surface) {
                    cr.initEglWithSurface(((Surface) message.obj));
                } else if (message.obj instanceof SurfaceTexture) {
                    cr.initEglWithTexture(((SurfaceTexture) message.obj));
                }
                break;
            case MSG_SET_PREVIEW_SIZE:
                // arg1 和 arg2 分别为预览宽高
                cr.applyPreviewSize(message.arg1, message.arg2);
                break;
            case MSG_DRAW:
                cr.drawFrame();
                break;
            case MSG_SET_OUTPUT_SIZE:
                cr.applyOutputSize(message.arg1, message.arg2);
                break;
        }
    }

    /**
     * 执行所有待处理的任务，执行完毕后清空任务列表。
     */
    void runPendingTasks() {
        synchronized (this) {
            // Tasks run in FIFO order while the monitor is held, so enqueue from another thread
            // blocks until the drain ends. A task added by a running task on this thread is run in
            // the same pass.
            while (!tasks.isEmpty()) {
                Runnable r = tasks.remove(0);
                if (r != null) {
                    r.run();
                }
            }
        }
    }

    /**
     * 清空任务队列而不执行其中的任务。
     */
    void clearTasks() {
        // Called from run after the loop ends, so queued tasks that never ran are discarded.
        synchronized (this) {
            if (tasks != null && !tasks.isEmpty()) {
                tasks.clear();
            }
        }
    }

    public void enqueue(Runnable runnable) {
        // Null tasks are rejected here rather than when the GL thread drains the list.
        if (runnable == null) {
            throw new IllegalArgumentException("runnable must not be null");
        }
        synchronized (this) {
            // Adding a task sends no message, so the task waits until the handler next processes
            // one.
            tasks.add(runnable);
            notifyAll();
        }
    }
}
