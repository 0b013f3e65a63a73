/*
 * Base for one pass that draws an input Frame into an output Frame. process records both buffers
 * and the output's renderer, drains the queued tasks, then calls onProcess and onFinish only when
 * the filter is enabled and ready. Its boolean tells the caller whether anything was drawn. enable
 * and disable go through the task queue, so they take effect at the start of the next process
 * call, not during a pass.
 */
package com.jalnelix.android.lib.media.mediakit.filter;

import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Filter操作的抽象类，主要提供两种功能：
 * 1. 提供是否处理帧的开关
 * 2. 提供任务队列，用以执行GLES相关操作
 */
public abstract class AbstractFilter {

    protected TextureFrameRenderer renderer;
    protected Frame inputBuffer;
    protected Frame outputBuffer;
    /**
     * A blocking deque, so tasks can be offered from other threads and polled on the thread that
     * calls process.
     */
    private final Queue<FilterTask> pendingTasks = new LinkedBlockingDeque<>();
    private boolean enabled = true;

    public final boolean process(final Frame inputBuffer, final Frame outBuffer) {
        Objects.requireNonNull(inputBuffer, "inputBuffer is null");
        Objects.requireNonNull(outBuffer, "outBuffer is null");
        this.inputBuffer = inputBuffer;
        this.outputBuffer = outBuffer;
        this.renderer = outBuffer.getRenderer();
        FilterTask task;
        // Tasks run before the enabled check, so a queued enable lets this same call draw.
        while ((task = pendingTasks.poll()) != null) {
            task.run();
        }
        if (!enabled) {
            return false;
        }
        if (!isReady()) {
            return false;
        }
        boolean rs = onProcess(inputBuffer, outBuffer);
        onFinish();
        return rs;
    }

    public void enable() {
        queueTask(new FilterTask() {
            @Override
            public void run() {
                AbstractFilter.this.enabled = true;
            }
        });
    }

    public void disable() {
        queueTask(new FilterTask() {
            @Override
            public void run() {
                AbstractFilter.this.enabled = false;
            }
        });
    }

    public void prepare() {
        onInit();
    }

    protected boolean isReady() {
        return true;
    }

    protected abstract boolean onProcess(Frame inputBuffer, Frame outputBuffer);

    protected void onInit() {
    }

    protected void onFinish() {
    }

    public void queueTask(FilterTask task) {
        pendingTasks.offer(task);
    }
}
