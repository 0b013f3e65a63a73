/*
 * Shared lifecycle of a track placed on a render timeline. A track attaches to a render of the
 * same type, which runs the subclass's preparation. Tasks posted before that are held and run once
 * preparation succeeds. Detaching discards queued tasks, releases the subclass and resets the
 * transform. renderAt maps render time to media time through the time and PTS offsets, asks the
 * subclass for a frame, stamps it with timeline time and passes it through the optional transform.
 */
package melrelor.render3;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import melrelor.holder.ValueHolder;
import melrelor.image.MediaLog;
import melrelor.media4.TaskQueue;
import melrelor.media4.Timestamped;

public abstract class BaseTrack<T extends TrackRender, F extends Timestamped, R extends Transform> implements MediaTrack<T, F, R> {
    /** 全局 ID 生成器，保证每个实例唯一 */
    private static final AtomicInteger idCounter = new AtomicInteger();
    /** id */
    private int[] ids = new int[1];
    /** 任务队列，挂接成功后执行 */
    private TaskQueue frameBuffer = new TaskQueue();
    /** 是否已准备 */
    private boolean prepared = false;
    /** 轨道的时间偏移量 */
    private long timeOffset = 0;
    /** 源值持有器 */
    private ValueHolder source;
    /** 帧变换器 */
    private R transform;
    /** 轨道类型 */
    private int type;
    /** 关联的渲染轨道 */
    private T track;
    /** 时长覆盖，优先于自动计算 */
    private long durationOverride;
    /** 轨道的 PTS 偏移 */
    private long ptsOffset = 0;

    /**
     * 构造函数
     *
     * @param type 轨道类型
     */
    public BaseTrack(int type) {
        this.type = type;
        // Ids come from a shared counter, one per instance, and equals and hashCode rely on them;
        // the id sits in a one-element array so it can be handed to the transform as an id list.
        this.ids[0] = idCounter.getAndIncrement();
    }

    /** 挂接到渲染轨道 */
    @Override
    public boolean attach(T track) {
        // A render accepts only tracks whose type matches its own getTrack value, so an audio
        // track cannot join a video render.
        if (track == null || track.getTrack() != type) {
            MediaLog.warn("trackRender is not valid");
            return false;
        }
        // Attaching again while prepared is refused and leaves the current render in place.
        if (prepared) {
            return false;
        }
        this.track = track;
        // The render reference is set before onPrepare so the subclass can use it; if preparation
        // fails, the reference stays but the track remains unprepared.
        prepared = onPrepare();
        if (prepared) {
            frameBuffer.runAll();
        }
        return prepared;
    }

    /** 取消挂接 */
    @Override
    public boolean detach() {
        // Returns false without effect unless prepared; otherwise it drops queued tasks and clears
        // state before onRelease runs.
        if (!prepared) {
            return false;
        }
        frameBuffer.clear();
        track = null;
        prepared = false;
        onRelease();
        if (transform != null) {
            transform.reset();
        }
        return true;
    }

    /** 渲染指定时间的帧 */
    @Override
    public F renderAt(long time) {
        if (!prepared) {
            return null;
        }
        if (transform != null) { // 提交之前预览一下当前数据
            transform.preview(track, time);
        }
        // Example: time 3000, time offset 2000 and PTS offset 500 give media time 1500; a negative
        // PTS offset is ignored.
        long mediaTime = time - timeOffset;
        if (ptsOffset > 0) {
            mediaTime += ptsOffset;
        }
        // Both bounds are inclusive, so a media time equal to the duration still asks for a frame.
        if (mediaTime < 0 || mediaTime > getDuration()) {
            return null;
        }
        F frame = createFrame(mediaTime);
        if (frame != null) {// UI 播放对齐时间
            // The stamp is timeline time: in the example above, 2000 + 1500 = 3500.
            frame.setTimestamp(getTimeOffset() + mediaTime);
        }
        if (transform != null && frame != null) {
            // The transform receives the original render time, not media time, together with this
            // track's id.
            frame = transform.transform(track, time, ids, frame);
        }
        return frame;
    }

    /** 获取 PTS 偏移 */
    @Override
    public long getPtsOffset() {
        return ptsOffset;
    }

    /** 设置 PTS 偏移 */
    @Override
    public void setPtsOffset(long offset) {
        this.ptsOffset = offset;
    }

    /** 获取时间偏移量 */
    @Override
    public final long getTimeOffset() {
        return timeOffset;
    }

    /** 设置时间偏移量 */
    @Override
    public final void setTimeOffset(long offset) {
        // Negative offsets are clamped to 0, so a track never starts before the timeline.
        this.timeOffset = Math.max(offset, 0);
    }

    /** 获取源 */
    @Override
    public final ValueHolder getSource() {
        return source;
    }

    /** 设置源 */
    @Override
    public final void setSource(ValueHolder vh) {
        this.source = vh;
    }

    /** 获取时长 */
    @Override
    public final long getDuration() {
        // A positive override wins; otherwise the subclass value is used only once prepared,
        // clamped at zero, so an unprepared track reports 0.
        if (durationOverride > 0) {
            return durationOverride;
        }
        if (prepared) {
            return Math.max(computeDuration(), 0);
        }
        return 0;
    }

    /** 设置时长覆盖（优先级高于自动计算） */
    @Override
    public final void setDurationOverride(long duration) {
        this.durationOverride = duration;
    }

    /** 创建帧（由子类实现） */
    protected abstract F createFrame(long time);

    /** 计算时长（由子类实现） */
    protected abstract long computeDuration();

    /** 准备轨道（由子类实现） */
    protected abstract boolean onPrepare();

    /** 释放轨道（由子类实现） */
    protected abstract void onRelease();

    /** 设置变换器 */
    @Override
    public void setTransform(R transform) {
        this.transform = transform;
    }

    /** 获取轨道类型 */
    @Override
    public final int getType() {
        return type;
    }

    /** 获取轨道 ID */
    @Override
    public int getId() {
        return ids[0];
    }

    /** 获取轨道名称 */
    @Override
    public String getName() {
        return MediaTrack.nameOf(type) + "track:" + getId();
    }

    /** 获取关联的渲染轨道 */
    @Override
    public T getTrack() {
        return track;
    }

    /** 投递任务到任务队列 */
    @Override
    public void post(Runnable runnable) {
        // Tasks run at once when prepared; otherwise they wait in the queue until attach succeeds.
        frameBuffer.post(runnable);
        if (prepared) {
            frameBuffer.runAll();
        }
    }

    /** 比较当前轨道是否与另一个轨道相等 */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Tracks are equal only if they are the same class with the same id, and hashCode hashes
        // that single id, so the two agree.
        if (o == null || getClass() != o.getClass()) return false;
        MediaTrack<?, ?, ?> baseTrack = (MediaTrack) o;
        return getId() == baseTrack.getId();
    }

    /** 计算轨道的哈希码 */
    @Override
    public int hashCode() {
        return Arrays.hashCode(ids);
    }

    /** 检查轨道是否已准备 */
    @Override
    public boolean isPrepared() {
        return prepared;
    }
}
