/*
 * Base track that places content on a timeline and renders frames for times inside it.
 * attachRender binds it to a render of the same type and runs onPrepare; on success it flushes
 * tasks posted earlier, and detach undoes this. renderFrame maps a timeline time into track time
 * using position and offset, builds the frame in createFrame and runs the optional transform with
 * this track's id.
 */
package framework.render2;

import framework.frame.TaskQueue;
import framework.frame.Timestamped;
import framework.source.ImageSource;
import framework.util2.Logger2;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractTrack<T extends Render, F extends Timestamped, Transform extends RenderTransform> implements Track<T, F, Transform> {

    /**
     * Shared by every track instance so each constructed track gets a distinct id.
     */
    private static final AtomicInteger count = new AtomicInteger();

    private ImageSource info;
    /**
     * One-element array holding the id, so it can be passed directly as the transform's track id
     * list.
     */
    private int[] ids = new int[1];

    private int type;
    private TaskQueue handler = new TaskQueue();
    private T render;
    private boolean prepared = false;
    private long position = 0;
    private long durationOverride = 0;
    private long offset = 0;

    private Transform transform;

    public AbstractTrack(int type) {
        this.type = type;
        this.ids[0] = count.getAndIncrement();
    }

    public boolean attachRender(T render) {
        if (render == null || render.getType() != type) {
            Logger2.warn("trackRender is not valid");
            return false;
        }
        // An already prepared track refuses a second attach and returns false.
        if (prepared) {
            return false;
        }
        this.render = render;
        // Queued posts run only if onPrepare succeeded; otherwise they stay queued for a later
        // attach.
        this.prepared = onPrepare();
        if (prepared) {
            handler.runAll();
        }
        return prepared;
    }

    public boolean detach() {
        if (prepared) {
            // Pending posts are dropped; for a track that was never prepared, detach does nothing
            // and returns false.
            handler.clear();
            this.render = null;
            this.prepared = false;
            onRelease();
            if (this.transform != null) {
                this.transform.onPrepare();
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setPosition(long position) {
        this.position = Math.max(position, 0);
    }

    @Override
    public final long getPosition() {
        return this.position;
    }

    @Override
    public final ImageSource getInfo() {
        return info;
    }

    @Override
    public final void setInfo(ImageSource info) {
        this.info = info;
    }

    public final long getDuration() {
        if (durationOverride > 0) {
            return this.durationOverride;
        }

        if (prepared) {
            return Math.max(computeDuration(), 0);
        }
        return 0;
    }

    @Override
    public final void setDurationOverride(long durationOverride) {
        this.durationOverride = durationOverride;
    }

    public F renderFrame(long timeUs) {
        if (!prepared) {
            return null;
        }
        if (this.transform != null) {
            this.transform.onRenderStart(render, timeUs);
        }
        // Example: position 2000000, offset 1000000 and timeUs 5000000 give pos 4000000, and the
        // frame is stamped 6000000. A negative offset is ignored, and pos equal to the duration
        // still renders.
        long pos = timeUs - this.position;
        if (offset > 0) {
            pos = pos + offset;
        }
        if (pos < 0 || pos > getDuration()) {
            return null;
        }
        F ret = createFrame(pos);
        if (ret != null) {
            ret.setTimestamp(getPosition() + pos);
        }
        if (transform != null && ret != null) {
            // The transform receives the render rather than the track, and the timeline time
            // rather than pos.
            ret = (F) transform.transform(render, timeUs, ids, ret);
        }
        return ret;
    }

    @Override
    public long getOffset() {
        return this.offset;
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public void setTransform(Transform transform) {
        this.transform = transform;
    }

    @Override
    public final int getType() {
        return this.type;
    }

    @Override
    public int getId() {
        return this.ids[0];
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append(Track.typeName(type)).append("track");
        sb.append(":").append(getId());
        return sb.toString();
    }

    @Override
    public T getRender() {
        return render;
    }

    @Override
    public void post(Runnable task) {
        handler.enqueue(task);
        if (prepared) {
            handler.runAll();
        }
    }

    /**
     * Equality is by class and id only; hashCode hashes the same id, so the two agree.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Track other = (Track) o;
        if (getId() != other.getId()) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return Arrays.hashCode(ids);
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    protected abstract boolean onPrepare();

    protected abstract void onRelease();

    protected abstract long computeDuration();

    protected abstract F createFrame(long timeUs);

}
