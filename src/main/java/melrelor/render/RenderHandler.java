/*
 * Dispatches render-thread messages to CameraRenderer and runs a side queue of tasks. Every
 * incoming message, whatever its type, first drains the queued tasks in posting order, then routes
 * surface, size and draw commands to the renderer.
 */
package melrelor.render;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.jalnelix.android.lib.media.mediakit.camera.callback.ErrorCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 渲染线程的消息分发器。
 * 支持消息驱动与待执行任务双通道：收到消息后先执行挂起的 runnable，再处理具体渲染命令。
 */
public class RenderHandler extends Handler {

    static final int MSG_SURFACE = 0x01;
    static final int MSG_DISPLAY_SIZE = 0x02;
    static final int MSG_IDLE = 0x03;
    static final int MSG_DRAW = 0x04;
    static final int MSG_FRAME_SIZE = 0x08;

    /**
     * Weak, so messages arriving after the renderer is collected are dropped.
     */
    private final WeakReference<CameraRenderer> rendererRef;
    private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();

    public RenderHandler(Looper looper, CameraRenderer renderer) {
        super(looper);
        rendererRef = new WeakReference<CameraRenderer>(renderer);
    }

    @Override
    public void handleMessage(Message msg) {
        CameraRenderer renderer = rendererRef.get();
        if (renderer == null) {
            return;
        }
        // Tasks from postTask run before the command, so a SurfaceTexture bound that way is in
        // place before the draw in the same message.
        runPendingTasks();
        renderer = rendererRef.get();
        switch (msg.what) {
            // Accepts a SurfaceHolder, a Surface or a SurfaceTexture; any other object is ignored.
            // Failures go to the renderer's error callback, tagged with the message code.
            case MSG_SURFACE: {
                try {
                    if (msg.obj instanceof SurfaceHolder) {
                        renderer.initWithSurface(((SurfaceHolder) msg.obj).getSurface());
                    } else if (msg.obj instanceof Surface) {
                        renderer.initWithSurface((Surface) msg.obj);
                    } else if (msg.obj instanceof SurfaceTexture) {
                        renderer.initWithTexture((SurfaceTexture) msg.obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorCallback callback = renderer.getErrorCallback();
                    if (callback != null) {
                        callback.onError("CameraRenderHandler [" + msg.what + "]", e);
                    }
                }
            }
            break;
            case MSG_DISPLAY_SIZE: {
                renderer.applyDisplaySize(msg.arg1, msg.arg2);
            }
            break;
            case MSG_FRAME_SIZE: {
                renderer.applyFrameSize(msg.arg1, msg.arg2);
            }
            break;
            case MSG_DRAW: {
                renderer.drawFrame();
            }
            break;
        }
    }

    /**
     * Removes from the front, so tasks run in posting order. The lock is held while they run, so
     * other threads posting must wait; a task posting from this thread re-enters the lock and its
     * new task runs in the same drain.
     */
    void runPendingTasks() {
        synchronized (this) {
            while (!pendingTasks.isEmpty()) {
                Runnable runnable = pendingTasks.remove(0);
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }

    /**
     * Drops queued tasks without running them.
     */
    void clearPendingTasks() {
        synchronized (this) {
            if (pendingTasks != null && !pendingTasks.isEmpty()) {
                pendingTasks.clear();
            }
        }
    }

    /**
     * Sends no message, so the task waits for the next message handled.
     */
    public void postTask(Runnable runnable) {
        if (runnable == null) {
            throw new IllegalArgumentException("runnable must not be null");
        }
        synchronized (this) {
            pendingTasks.add(runnable);
            notifyAll();
        }
    }
}
