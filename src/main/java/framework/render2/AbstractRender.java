/*
 * Base render that owns a set of tracks and turns a timeline time into one output frame per call.
 * prepare runs subclass setup, then every task queued before preparation (track additions
 * included), and records the duration; release detaches and drops all tracks. Once prepared,
 * addTrack and removeTrack only queue work, which renderFrame runs at the start of the next frame,
 * so the track list changes between frames. Each frame asks every track for its frame, mixes the
 * non-null ones in mixFrames and passes the result through the optional render transform.
 */
package framework.render2;

import framework.frame.TaskQueue;
import framework.frame.Timestamped;
import framework.util2.ListUtils;
import framework.util2.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractRender<T extends Track, F extends Timestamped, R extends RenderTransform>
    implements Render<T, F, R> {

    private final int type;
    private Render.RenderListener listener;
    private R transform;

    private boolean prepared = false;
    /**
     * Copy-on-write so getDuration, getTrack and callers of getTracks can iterate while queued
     * tasks add or remove tracks.
     */
    private List<T> tracks = new CopyOnWriteArrayList<>();
    /**
     * Together with frames, scratch state refilled by every composeFrame; entry i of each list
     * belongs to the same track.
     */
    private List<Integer> trackIdList = new ArrayList<>();
    private List<F> frames = new ArrayList<>();
    /**
     * Array copy of trackIdList handed to the transform; reallocated only when the number of
     * contributing tracks changes.
     */
    private int[] trackIds;

    private TaskQueue prepareTasks = new TaskQueue();
    private TaskQueue renderTasks = new TaskQueue();

    private volatile long durationOverride = 0;
    /**
     * Duration captured at prepare, used only to log when a later frame sees a different value.
     */
    private long duration = 0;

    public AbstractRender(int type) {
        this.type = type;
    }

    /**
     * Runs at most once until release; the duration is read after the queued tasks so tracks added
     * before prepare are counted.
     */
    public synchronized void prepare() {
        if (prepared) {
            return;
        }
        this.prepared = true;
        onPrepare();
        prepareTasks.runAll();
        duration = getDuration();
        Logger2.info(getName() + " prepare duration " + duration);
        onPrepared();
        if (listener != null) {
            listener.onPrepared();
        }
    }

    public synchronized void release() {
        if (!prepared) {
            return;
        }
        this.prepared = false;
        // Queued additions and removals are discarded rather than run.
        this.prepareTasks.clear();
        this.renderTasks.clear();
        this.frames.clear();
        this.trackIdList.clear();
        trackIds = null;
        for (T track : tracks) {
            boolean detach = track.detach();
            // onTrackRemoved is reported only for tracks whose detach says they were attached.
            if (detach && listener != null) {
                listener.onTrackRemoved(track);
            }
        }
        tracks.clear();
        onRelease();
        // The transform's onPrepare hook is also called here, after the subclass has released.
        if (this.transform != null) {
            this.transform.onPrepare();
        }
    }

    public synchronized boolean isPrepared() {
        return prepared;
    }

    public void addTrack(T track) {
        postTask(() -> doAddTrack(track));
    }

    /**
     * The result of attachRender is not checked; the track's own prepared state decides whether it
     * joins the list, and a track that is not prepared is detached again.
     */
    private void doAddTrack(Track track) {
        if (ListUtils.contains(tracks, track)) {
            return;
        }
        track.attachRender(this);
        if (track.isPrepared()) {
            ListUtils.add(tracks, track);
            if (listener != null) {
                listener.onTrackAdded(track);
            }
        } else {
            track.detach();
        }
    }

    public void removeTrack(T track) {
        postTask(() -> doRemoveTrack(track));
    }

    private void doRemoveTrack(Track track) {
        if (ListUtils.remove(tracks, track)) {
            boolean detach = track.detach();
            if (detach && listener != null) {
                listener.onTrackRemoved(track);
            }
        }
    }

    @Override
    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTransform(R transform) {
        this.transform = transform;
    }

    @Override
    public F renderFrame(long timeUs) {
        if (!isPrepared()) {
            Logger2.warn(getName() + " is not prepared,not can render");
            return null;
        }
        F ret = null;
        if (this.transform != null) {
            this.transform.onRenderStart(this, timeUs);
        }

        // Queued track changes run here, before the duration is re-read, so this frame already
        // reflects tracks added since the previous call.
        renderTasks.runAll();
        long newDuration = getDuration();
        if (duration != newDuration) {
            Logger2.warn(getName() + " duration change " + newDuration);
        }
        // Times past the end are clamped: with a 5000000 duration, a request for 6000000 composes
        // the frame at 5000000 and reports the end. onReachEnd and onEnd fire on every call at or
        // beyond the end, not only the first.
        timeUs = Math.min(timeUs, newDuration);
        ret = composeFrame(timeUs);
        if (timeUs >= newDuration) {
            onReachEnd();
            if (listener != null) {
                listener.onEnd();
            }
        }
        return ret;
    }

    protected abstract void onReachEnd();

    protected F composeFrame(long timeUs) {
        frames.clear();
        trackIdList.clear();
        for (T track : tracks) {
            Timestamped frame = track.renderFrame(timeUs);
            if (frame != null) {
                ListUtils.add(trackIdList, track.getId());
                ListUtils.add(frames, frame);
            }
        }
        // Example: two contributing tracks last frame and three now gives a new int[3]; an
        // unchanged count reuses the old array.
        if (trackIds == null || trackIds.length != ListUtils.size(trackIdList)) {
            this.trackIds = new int[trackIdList.size()];
        }
        for (int i = 0; i < trackIdList.size(); i++) {
            trackIds[i] = trackIdList.get(i);
        }
        // mixFrames receives only non-null track frames and may get an empty list; the transform
        // is skipped when it returns null.
        F frame = mixFrames(timeUs, frames);
        if (transform != null && frame != null) {
            frame = (F) transform.transform(this, timeUs, trackIds, frame);
        }
        return frame;
    }

    protected abstract F mixFrames(long timeUs, List<F> frames);

    /**
     * Example: tracks at position 0 lasting 3000000 and at 2000000 lasting 4000000 give 6000000;
     * no tracks give 0.
     */
    public final long getDuration() {
        if (durationOverride > 0) {
            return durationOverride;
        }
        if (!isPrepared()) {
            return 0;
        }
        long duration = 0;
        for (T track : tracks) {
            duration = Math.max(track.getPosition() + track.getDuration(), duration);
        }
        return duration;
    }

    @Override
    public final void setDurationOverride(long durationOverride) {
        this.durationOverride = durationOverride;
    }

    public final int getType() {
        return type;
    }

    @Override
    public T getTrack(int id) {
        for (T track : tracks) {
            if (track.getId() == id) {
                return track;
            }
        }
        return null;
    }

    @Override
    public List<T> getTracks() {
        // Returns the live internal list, not a copy.
        return tracks;
    }

    public String getName() {
        StringBuilder sb = new StringBuilder();
        sb.append(Track.typeName(type)).append("render");

        return sb.toString();
    }

    @Override
    public void postPrepareTask(Runnable runnable) {
        prepareTasks.enqueue(runnable);
    }

    @Override
    public void postRenderTask(Runnable runnable) {
        renderTasks.enqueue(runnable);
    }

    /**
     * Before prepare, work waits for prepare; afterwards it waits for the next renderFrame.
     */
    @Override
    public void postTask(Runnable runnable) {
        if (!isPrepared()) {
            postPrepareTask(runnable);
        } else {
            postRenderTask(runnable);
        }
    }

    protected abstract void onPrepare();

    protected abstract void onRelease();

    protected void onPrepared() {
    }
}
