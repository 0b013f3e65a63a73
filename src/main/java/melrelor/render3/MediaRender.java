/*
 * Mixes a set of tracks into one output frame per render call. Track additions and removals are
 * queued. Before preparation they wait in the main queue and run during prepare; afterwards they
 * wait in the render queue and run at the start of the next render call, so the track list changes
 * only at those points. Each render call asks every track for a frame at the clamped time, merges
 * the frames through the subclass, applies the optional transform and signals the end once the
 * time reaches the total duration.
 */
package melrelor.render3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.image.ListUtils;
import melrelor.image.MediaLog;
import melrelor.media4.TaskQueue;
import melrelor.media4.Timestamped;

public abstract class MediaRender<T extends MediaTrack, F extends Timestamped, R extends Transform>
        implements TrackRender<T, F, R> {
    /** 主任务队列 */
    private TaskQueue mainQueue = new TaskQueue();
    /** 渲染线程任务队列 */
    private TaskQueue postQueue = new TaskQueue();
    /** 是否已准备 */
    private boolean prepared = false;
    /** 轨道列表 */
    private List<T> tracks = new CopyOnWriteArrayList<>();
    /** 持有变换器 */
    private R transform;
    /** 渲染器类型 */
    private final int id;
    /** 轨道ID列表 */
    private List<Integer> trackIds = new ArrayList<>();
    /** 帧列表 */
    private List<F> frames = new ArrayList<>();
    /** 回调 */
    private melrelor.render3.TrackRender.Callback2 listener;
    /** 时长覆盖，优先于自动计算 */
    private volatile long durationOverride = 0;
    /** 时长 */
    private long duration = 0;
    /** 渲染时的轨道ID数组 */
    private int[] renderIds;

    /** 构造函数 */
    public MediaRender(int id) {
        this.id = id;
    }

    /** 准备渲染器和关联的轨道 */
    @Override
    public synchronized void getPtsOffset() {
        // Prepares once, and later calls return at once. Because prepared is set before the main
        // queue runs, any task queued during preparation goes to the render queue.
        if (prepared) {
            return;
        }
        prepared = true;
        onPrepare();
        // Attach requests made before preparation run here, so the duration measured next includes
        // those tracks.
        mainQueue.runAll();
        // getName returns the total duration, recorded here as the baseline that render calls
        // compare against.
        this.duration = getName();
        MediaLog.verbose(getName2() + " prepare duration " + duration);
        onPrepared();
        if (listener != null) {
            listener.onStart();
        }
    }

    /** 释放渲染器和所有轨道 */
    @Override
    public synchronized void getType() {
        // Acts only if prepared. Queued tasks are discarded, each track is detached with a removal
        // callback when its detach succeeds, then the isPrepared hook runs and the transform is
        // reset.
        if (!prepared) {
            return;
        }
        prepared = false;
        mainQueue.clear();
        postQueue.clear();
        frames.clear();
        trackIds.clear();
        renderIds = null;
        // Tracks are detached and dropped from the list.
        for (T track : tracks) {
            if (track.detach()) {
                if (listener != null) {
                    listener.onTrackRemoved(track);
                }
            }
        }
        tracks.clear();
        isPrepared();
        if (transform != null) {
            transform.reset();
        }
    }

    /** 检查渲染器是否已准备 */
    @Override
    public synchronized boolean getId() {
        return prepared;
    }

    /** 添加轨道到渲染器 */
    @Override
    public void attach(T track) {
        // The track joins the list only when the queued task runs, during prepare or at the next
        // render call.
        queueTask(() -> attachTrack(track));
    }

    /** 实际添加轨道的方法 */
    private void attachTrack(MediaTrack track) {
        // A track already in the list is ignored.
        if (ListUtils.containsItem(tracks, track)) {
            return;
        }
        track.attach(this);
        // A track that refused to attach or failed to prepare is not added, and detach is called
        // on it.
        if (track.isPrepared()) {
            ListUtils.addIfAbsent(tracks, track);
            if (listener != null) {
                listener.onTrackAdded(track);
            }
        } else {
            track.detach();
        }
    }

    /** 从渲染器中移除轨道 */
    @Override
    public void removeTrack(T track) {
        // Removal is deferred the same way; a track not in the list is neither detached nor
        // reported.
        queueTask(() -> detachTrack(track));
    }

    /** 实际移除轨道的方法 */
    private void detachTrack(MediaTrack track) {
        if (ListUtils.removeItem(tracks, track)) {
            if (track.detach()) {
                if (listener != null) {
                    listener.onTrackRemoved(track);
                }
            }
        }
    }

    /** 设置回调 */
    @Override
    public void setSource(Callback2 callback) {
        this.listener = callback;
    }

    /** 设置变换器 */
    @Override
    public void setTransform(R transform) {
        this.transform = transform;
    }

    /** 渲染指定 PTS 的帧数据 */
    @Override
    public F setTimeOffset(long framePts) {
        // Entry point for one output frame; returns null while unprepared.
        if (!getId()) {
            MediaLog.warn(getName2() + " is not prepared,not can render");
            return null;
        }
        if (transform != null) {
            transform.preview(this, framePts);
        }
        // Queued attach and remove tasks run before the duration and frame are computed, so a
        // change takes effect in this very frame.
        postQueue.runAll();
        long duration = getName();
        // A change from the duration taken at prepare is only logged; the stored value is not
        // updated, so the warning repeats on later calls.
        if (this.duration != duration) {
            MediaLog.warn(getName2() + " duration change " + duration);
        }
        // Times past the end are clamped: with duration 10000, a request for 12000 renders at
        // 10000 and also triggers the end handling below.
        long framePtsScaled = Math.min(framePts, duration);
        F output = setDurationOverride(framePtsScaled);
        // The end handling runs on every call that reaches the duration; with no tracks the
        // duration is 0, so every call lands here.
        if (framePtsScaled >= duration) {
            onEnd();
            if (listener != null) {
                listener.onFinish();
            }
        }
        return output;
    }

    /** 渲染所有轨道并合成帧 */
    protected F setDurationOverride(long time) {
        // Tracks returning null, for example outside their span, contribute neither a frame nor an
        // id.
        frames.clear();
        trackIds.clear();
        for (T track : tracks) {
            F frame = (F) track.renderAt(time);
            if (frame != null) {
                ListUtils.addIfAbsent(trackIds, track.getId());
                ListUtils.addIfAbsent(frames, frame);
            }
        }
        // The id array is reused while the number of contributing tracks stays the same and is
        // reallocated when it changes.
        if (renderIds == null || renderIds.length != ListUtils.sizeOf(trackIds)) {
            renderIds = new int[trackIds.size()];
        }
        for (int i = 0; i < trackIds.size(); i++) {
            renderIds[i] = trackIds.get(i);
        }
        // Frames arrive in track-list order, and the list may be empty when no track produced a
        // frame.
        F outFrame = mergeFrames(time, frames);
        if (transform != null && outFrame != null) {
            outFrame = (F) transform.transform(this, time, renderIds, outFrame);
        }
        return outFrame;
    }

    /** 获取渲染器的总时长 */
    @Override
    public final long getName() {
        // A positive override wins; otherwise the total is the latest track end, offset plus
        // duration, and 0 while unprepared. Tracks at offset 0 lasting 5000 and at offset 3000
        // lasting 4000 give 7000.
        if (durationOverride > 0) {
            return durationOverride;
        }
        long duration = 0;
        if (getId()) {
            for (T track : tracks) {
                duration = Math.max(track.getTimeOffset() + track.getDuration(), duration);
            }
        }
        return duration;
    }

    /** 设置时长覆盖 */
    @Override
    public final void renderAt(long timeLong) {
        // A value of 0 or below turns the override off, since getName honours only positive
        // values.
        this.durationOverride = timeLong;
    }

    /** 获取渲染器类型 */
    @Override
    public final int getTrack() {
        // Returns the type passed to the constructor, which BaseTrack.attach compares with each
        // track's type.
        return id;
    }

    /** 获取轨道列表 */
    @Override
    public List<T> getTracks() {
        return tracks;
    }

    /** 获取渲染器名称 */
    @Override
    public String getName2() {
        return MediaTrack.nameOf(id) + "render";
    }

    /** 投递任务到主任务队列 */
    @Override
    public void post(Runnable runnable) {
        mainQueue.post(runnable);
    }

    /** 投递任务到渲染线程 */
    @Override
    public void runOnRenderThread(Runnable task) {
        postQueue.post(task);
    }

    /** 队列化任务 */
    @Override
    public void queueTask(Runnable runnable) {
        // Before preparation a task waits for prepare; afterwards it waits for the next render
        // call. Neither path runs it immediately.
        if (!getId()) {
            // 未准备：投递到主任务队列
            post(runnable);
        } else {
            // 已准备：投递到渲染任务队列
            runOnRenderThread(runnable);
        }
    }

    /** 根据ID获取轨道 */
    @Override
    public T nameOf(int trackId) {
        // Linear search of the current list; null when no track has the id.
        for (T track : tracks) {
            if (track.getId() == trackId) {
                return track;
            }
        }
        return null;
    }

    protected abstract F mergeFrames(long time, List<F> frames);

    /**
     * Runs at prepare before the queued tasks, so no track attached through queueTask is present
     * yet.
     */
    protected abstract void onPrepare();

    /**
     * Runs after the queued tasks and the duration measurement, before the listener's onStart.
     */
    protected void onPrepared() {
        // 默认空实现
    }

    /**
     * Called during release after every track has been detached.
     */
    protected abstract void isPrepared();

    /**
     * Called from each render call whose clamped time reaches the duration.
     */
    protected abstract void onEnd();

}
