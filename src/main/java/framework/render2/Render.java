/*
 * Contract for a render that combines tracks of one type into frames on a shared timeline. It
 * carries a listener for lifecycle and track changes, a frame transform and a duration override,
 * and offers queues for work deferred until prepare or until the next rendered frame.
 */
package framework.render2;

import framework.frame.Timestamped;

import java.util.List;

public interface Render<T extends Track, F extends Timestamped, Transform extends RenderTransform> {

    public interface RenderListener {
        void onPrepared();

        void onTrackAdded(Track track);

        void onTrackRemoved(Track track);

        void onReleased();

        void onEnd();
    }

    public void addTrack(T track);

    public void removeTrack(T track);

    public void prepare();

    public void release();

    public boolean isPrepared();


    public void setListener(RenderListener listener);

    public void setTransform(Transform transform);

    public long getDuration();

    public long getEndTime();

    public void setDurationOverride(long durationMs);

    public F renderFrame(long timeUs);

    public T getTrack(int id);

    public List<T> getTracks();

    public int getType();

    /**
     * 获取名称
     */
    public String getName();

    void postPrepareTask(Runnable runnable);

    void postRenderTask(Runnable runnable);

    void postTask(Runnable runnable);
}
