/*
 * Provides the base lifecycle for a frame source: lazy setup, a pump loop that applies seeks and
 * reads frames, and pause, resume, end and stop, with events fanned out to listener lists.
 * hasPendingInput runs initialize2 once and marks the processor started and running. pump then
 * calls readFrame while it is running or a seek is pending, and a failed read ends the run through
 * initialize and finish2. finish fires the stop hooks and clears every flag, so a failure routed
 * through dispatchError and finish leaves the object ready to be set up again. Each dispatch
 * method calls this object's own hook first and then each listener, and the nested forwarders
 * relay another processor's events into an owner's dispatch methods.
 */
package com.jalnelix.android.lib.media.mediakit.codec.frame;

import android.media.MediaFormat;

import java.util.ArrayList;
import java.util.List;

import melrelor.image.ListUtils;
import melrelor.image.MediaLog;

public abstract class BaseFrameProcessor implements FrameSource,
        FrameSource.BufferListener, FrameSource.ErrorListener2, FrameSource.StateListener,
        FrameSource.TimeListener, FrameSource.FormatListener {

    /**
     * started becomes true only through a successful initialize2 and is cleared only by finish.
     */
    private boolean started; // 是否已经初始化
    private boolean paused; // 是否暂停
    /**
     * running is on from setup or resume until a pause, end or stop; a seek applied while not
     * paused turns it back on.
     */
    private boolean running; // 是否正在运行
    private boolean seekPending; // 是否有待处理的跳转
    private long pendingSeekTime = -1; // 待跳转的时间，-1表示没有
    /**
     * Guards initialize against re-entry while finish2 runs; if finish2 throws, the catch calls
     * finish, which clears it.
     */
    protected boolean processing = false; // 是否正在结束处理
    protected final FrameType frameType;

    /**
     * Dispatch methods walk these lists in insertion order, after calling this object's own
     * matching hook.
     */
    protected List<BufferListener> bufferListeners = new ArrayList<>();
    protected List<TimeListener> seekListeners = new ArrayList<>();
    protected List<ErrorListener2> errorListeners = new ArrayList<>();
    protected List<StateListener> lifecycleListeners = new ArrayList<>();
    protected List<FormatListener> formatListeners = new ArrayList<>();

    public BaseFrameProcessor(FrameType frameType) {
        this.frameType = frameType;
    }

    /**
     * 初始化，成功后进入运行状态
     */
    @Override
    public final boolean hasPendingInput() {
        // After a successful setup this returns true without calling initialize2 again; a failed
        // setup leaves started false, so the next call retries.
        if (started) {
            return true;
        }
        try {
            // started takes the result of initialize2 directly; if it throws, started stays false
            // and the error is reported before finish resets the rest and fires the stop hooks.
            if ((this.started = initialize2())) {
                running = true;
                onStart2();
                MediaLog.verbose(getClass().getName() + " setup");
                return true;
            } else {
                MediaLog.warn("setup fail");
                return (this.running = false);
            }
        } catch (Exception e) {
            dispatchError(e);
            finish();
        }
        return false;
    }

    /**
     * 是否已经初始化
     */
    @Override
    public boolean isInputEnded() {
        return started;
    }

    /**
     * 是否已经暂停？
     */
    @Override
    public boolean isOutputEnded() {
        return paused;
    }

    /**
     * 是否正在运行
     */
    @Override
    public boolean isStopped() {
        return running;
    }

    /**
     * 是否未在运行
     */
    @Override
    public boolean isFinished() {
        return !running;
    }

    /**
     * 执行待处理的跳转并读取下一帧，读取失败时结束处理
     */
    @Override
    public final boolean pump() {
        // Does nothing before setup; when paused or ended with no pending seek, it falls through
        // and returns false without reading.
        if (!started) {
            return false;
        }
        try {
            // A pending seek lets pump run while paused or ended. seekPending stays set until
            // onOutput sees a buffer or a read fails, so pumping continues until the frame at the
            // new position comes out.
            if (running || seekPending) {
                // 执行待处理的跳转
                if (this.pendingSeekTime >= 0) {
                    // The seek is announced once, because pendingSeekTime is cleared right after;
                    // on an unpaused processor that had ended, it also restarts running.
                    dispatchSeek(this.pendingSeekTime);
                    MediaLog.verbose(getClass().getName() + " seek " + pendingSeekTime);
                    pendingSeekTime = -1;
                    if (!paused) {
                        running = true;
                    }
                }
                boolean success = readFrame();
                if (!success) {
                    // initialize runs finish2 only while running is still true, so it must come
                    // before running is cleared; a failed read during a seek while paused
                    // therefore skips finish2.
                    initialize();
                    this.running = false;
                    this.seekPending = false;
                }
                return success;
            }
        } catch (Exception error) {
            // Any exception from seeking or reading is reported and then fully stops the
            // processor, so pump returns false until hasPendingInput sets it up again.
            dispatchError(error);
            finish();
        }
        return false;
    }

    /**
     * 结束处理
     */
    @Override
    public final void initialize() {
        // Runs finish2 only for a started, running processor that is not already inside finish2.
        // On success the processor stops running but stays started, so a later seek can restart it
        // without setup.
        if (started && running && !processing) {
            try {
                processing = true;
                finish2();
                processing = false;
                running = false;
                MediaLog.verbose(getClass().getName() + " end");
            } catch (Exception error) {
                dispatchError(error);
                finish();
            }
        }
    }

    /**
     * 暂停执行内容
     */
    @Override
    public final void begin() {
        // Flags change before the hooks run, so a failing pause hook is reported but the processor
        // still counts as paused.
        if (started && !paused) {
            paused = true;
            running = false;
            try {
                onPause2();
                MediaLog.verbose(getClass().getName() + " pause");
            } catch (Exception e) {
                dispatchError(e);
            }
        }
    }

    /**
     * 继续执行下面内容
     */
    @Override
    public final void resume() {
        // Mirrors begin; resumption is reported as onComplete on this object and on its lifecycle
        // listeners.
        if (started && paused) {
            paused = false;
            running = true;
            try {
                onResume();
                MediaLog.verbose(getClass().getName() + " resume");
            } catch (Exception e) {
                dispatchError(e);
            }
        }
    }

    /**
     * 终止正在执行的内容并重置状态
     */
    @Override
    public final void finish() {
        // Runs even if never started, so the stop hooks fire on every call; errors from them are
        // reported and do not prevent the reset below.
        try {
            onStop2();
            MediaLog.verbose(getClass().getName() + " stop");
        } catch (Exception e) {
            dispatchError(e);
        }
        started = false;
        paused = false;
        running = false;
        seekPending = false;
        processing = false;
        pendingSeekTime = -1;
    }

    /**
     * 获取frameType
     */
    @Override
    public FrameType getFrameType() {
        return frameType;
    }

    /**
     * 设置待跳转的时间，负数被忽略
     */
    @Override
    public void seek(long timeStamp) {
        // Only the latest seek before the next pump is applied; a negative time leaves any earlier
        // pending seek in place.
        if (timeStamp >= 0) {
            pendingSeekTime = timeStamp;
            this.seekPending = true;
        }
    }

    /**
     * 输入缓冲区回调，默认不做处理
     */
    @Override
    public void onInput(FrameBuffer buffer) {

    }

    /**
     * 输出缓冲区回调，清除待跳转标记
     */
    @Override
    public void onOutput(FrameBuffer buffer) {
        // Any output buffer ends the pending seek, which lets pump stop reading once running is
        // false.
        if (seekPending) {
            seekPending = false;
        }
    }

    /**
     * 跳转位置回调，默认不做处理
     */
    @Override
    public void onPosition(long position) {

    }

    /**
     * 重置...
     */
    @Override
    public void onReset() {

    }

    /**
     * 恢复回调，默认不做处理
     */
    @Override
    public void onComplete() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    /**
     * 错误回调，默认不做处理
     */
    @Override
    public void onError(Exception e) {

    }

    /**
     * 格式变化回调，默认不做处理
     */
    @Override
    public void onFormatChanged(MediaFormat format) {

    }

    /**
     * 通知自身及生命周期监听器开始
     */
    protected void onStart2() {
        this.onStart();
        for (StateListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onStart();
        }
    }

    /**
     * 通知自身及生命周期监听器暂停
     */
    protected void onPause2() {
        onPause();
        for (StateListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onPause();
        }
    }

    /**
     * 通知自身及生命周期监听器恢复
     */
    protected void onResume() {
        onComplete();
        for (StateListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onComplete();
        }
    }

    /**
     * 通知自身及生命周期监听器停止
     */
    protected void onStop2() {
        onStop();
        for (StateListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onStop();
        }
    }

    /**
     * 初始化，返回是否成功
     */
    protected abstract boolean initialize2() throws Exception;

    /**
     * 结束处理
     */
    protected abstract void finish2();

    /**
     * 分发重置
     */
    protected void dispatchEnd() {
        // The reset event goes to buffer listeners, not lifecycle listeners.
        onReset();
        for (BufferListener senderListener : bufferListeners) {
            senderListener.onReset();
        }
    }

    /**
     * 分发输入缓冲区
     */
    protected void dispatchInputBuffer(FrameBuffer buffer) {
        onInput(buffer);
        for (BufferListener senderListener : bufferListeners) {
            senderListener.onInput(buffer);
        }
    }

    /**
     * 分发输出缓冲区
     */
    protected void dispatchOutputBuffer(FrameBuffer buffer) {
        onOutput(buffer);
        for (BufferListener receiverListener : bufferListeners) {
            receiverListener.onOutput(buffer);
        }
    }

    /**
     * 分发格式
     */
    protected void dispatchFormat(MediaFormat format) {
        this.onFormatChanged(format);
        for (FormatListener formatListener : this.formatListeners) {
            formatListener.onFormatChanged(format);
        }
    }

    /**
     * 分发跳转位置
     */
    protected void dispatchSeek(long seek) {
        this.onPosition(seek);
        for (TimeListener seekListener : seekListeners) {
            seekListener.onPosition(seek);
        }
    }

    /**
     * 分发错误
     */
    protected void dispatchError(Exception error) {
        this.onError(error);
        for (ErrorListener2 errorListener : errorListeners) {
            errorListener.onError(error);
        }
    }

    /**
     * 增加缓冲区监听器
     */
    public void addBufferListener(BufferListener listener) {
        ListUtils.addIfAbsent(bufferListeners, listener);
    }

    /**
     * 删除缓冲区监听器
     */
    public void removeBufferListener(BufferListener listener) {
        ListUtils.removeItem(bufferListeners, listener);
    }

    /**
     * 添加格式监听器
     */
    public void addFormatListener(FormatListener listener) {
        ListUtils.addIfAbsent(formatListeners, listener);
    }

    /**
     * 移除格式监听器
     */
    public void removeFormatListener(FormatListener listener) {
        ListUtils.removeItem(formatListeners, listener);
    }

    /**
     * 增加生命周期监听器
     */
    public void addLifecycleListener(StateListener listener) {
        ListUtils.addIfAbsent(lifecycleListeners, listener);
    }

    /**
     * 移除生命周期监听器
     */
    public void removeLifecycleListener(StateListener listener) {
        ListUtils.removeItem(lifecycleListeners, listener);
    }

    /**
     * 增加跳转监听器
     */
    public void addSeekListener(TimeListener listener) {
        ListUtils.addIfAbsent(seekListeners, listener);
    }

    /**
     * 移除跳转监听器
     */
    public void removeSeekListener(TimeListener listener) {
        ListUtils.removeItem(seekListeners, listener);
    }

    /**
     * 添加错误监听器
     */
    public void addErrorListener(ErrorListener2 listener) {
        ListUtils.addIfAbsent(errorListeners, listener);
    }

    /**
     * 删除错误监听器
     */
    public void removeErrorListener(ErrorListener2 listener) {
        ListUtils.removeItem(errorListeners, listener);
    }

    /**
     * 将生命周期事件转发给owner
     */
    public static class LifecycleForwarder implements StateListener {

        private BaseFrameProcessor owner;

        public LifecycleForwarder(BaseFrameProcessor owner) {
            this.owner = owner;
        }

        @Override
        public void onStart() {
            // Calls the owner's notify methods directly, so the owner's hooks and listeners fire
            // while its started, paused and running flags stay unchanged.
            owner.onStart2();
        }

        @Override
        public void onStop() {
            owner.onStop2();
        }

        @Override
        public void onComplete() {
            // onComplete maps to the owner's onResume, matching how resume is reported.
            owner.onResume();
        }

        @Override
        public void onPause() {
            owner.onPause2();
        }
    }

    /**
     * 将缓冲区事件转发给owner
     */
    public static class BufferForwarder implements BufferListener {

        private BaseFrameProcessor owner;

        public BufferForwarder(BaseFrameProcessor owner) {
            this.owner = owner;
        }

        @Override
        public void onReset() {
            // Forwarded events run the owner's own hook first, then its buffer listeners.
            owner.dispatchEnd();
        }

        @Override
        public void onInput(FrameBuffer buffer) {
            owner.dispatchInputBuffer(buffer);
        }

        @Override
        public void onOutput(FrameBuffer buffer) {
            // Going through dispatchOutputBuffer calls the owner's onOutput, which also clears any
            // pending seek on the owner.
            owner.dispatchOutputBuffer(buffer);
        }
    }

    /**
     * 将跳转事件转发给owner
     */
    public static class SeekForwarder implements TimeListener {

        private BaseFrameProcessor owner;

        public SeekForwarder(BaseFrameProcessor owner) {
            this.owner = owner;
        }

        @Override
        public void onPosition(long timeStamp) {
            // Relays the position to the owner's hooks and seek listeners only; the owner's
            // pendingSeekTime is not set, so the owner performs no seek.
            owner.dispatchSeek(timeStamp);
        }
    }

    /**
     * 将格式变化转发给owner
     */
    public static class FormatForwarder implements FormatListener {

        private BaseFrameProcessor owner;

        public FormatForwarder(BaseFrameProcessor owner) {
            this.owner = owner;
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
            owner.dispatchFormat(format);
        }
    }

    /**
     * 将错误转发给owner
     */
    public static class ErrorForwarder implements ErrorListener2 {

        private BaseFrameProcessor owner;

        public ErrorForwarder(BaseFrameProcessor owner) {
            this.owner = owner;
        }

        @Override
        public void onError(Exception error) {
            // Errors reach the owner's hook and error listeners but do not call the owner's
            // finish.
            owner.dispatchError(error);
        }
    }
}
