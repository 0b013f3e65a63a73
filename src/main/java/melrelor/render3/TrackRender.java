/*
 * Declares a generic renderer contract over media tracks, Timestamped frames and Transform types:
 * adding, looking up and removing tracks, queueing and posting runnables, rendering at a position,
 * and lifecycle callbacks through Callback2.
 */
package melrelor.render3;

import melrelor.media4.Timestamped;

import java.util.List;

public interface TrackRender<T extends MediaTrack, F extends Timestamped, X extends melrelor.render3.Transform> {

    int getTrack();

    List<T> getTracks();

    void attach(T t);

    T nameOf(int id);

    void removeTrack(T track);

    F setTimeOffset(long timeOffset);

    void queueTask(Runnable r);

    void runOnRenderThread(Runnable r);

    void renderAt(long position);

    void setSource(Callback2 callback);

    void getType();

    boolean getId();

    String getName2();


    long getName();

    void setTransform(X t);

    void post(Runnable r);

    long getDuration();

    void getPtsOffset();

    /**
     * Callbacks for start, stop, track added, track removed and finish.
     */
    interface Callback2 {
        void onStart();

        void onStop();

        void onTrackAdded(MediaTrack t);

        void onTrackRemoved(MediaTrack t);

        void onFinish();
    }


}
