/*
 * Defines the common contract for a renderer built on a MediaContext: lifecycle calls, rotation, a
 * frame-size query, a hook for running work on the renderer's thread, and RendererListener
 * callbacks that subclasses notify.
 */
package framework.audio;

import com.jalnelix.android.lib.media.mediakit.core.render.MediaContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseRenderer {
    /**
     * Copy-on-write, so code that notifies iterates over a snapshot, and adding or removing a
     * listener from another thread, even inside a callback, cannot cause a
     * ConcurrentModificationException.
     */
    protected final List<RendererListener> listeners = new CopyOnWriteArrayList<>();
    protected final MediaContext renderer;
    /**
     * Volatile, so a value set on one thread is seen on caller and render threads without locking.
     */
    protected volatile boolean running;

    public BaseRenderer(MediaContext renderer) {
        this.renderer = renderer;
    }

    public abstract void start();

    public abstract void setRotation(int rotation);

    public abstract void runSynchronized(final Runnable run);

    public abstract void pause();

    public abstract void stop();

    public abstract void release();

    public abstract int getWidth();

    public abstract int getHeight();

    public void addListener(RendererListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RendererListener listener) {
        listeners.remove(listener);
    }

    public abstract boolean hasFrame();

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public interface RendererListener {
        void onStart();

        void onFrameAvailable(int textureId, boolean updateSnapshot);

        void onError(Exception e);

        void onPause();

        void onStop();

        void onRelease();
    }
}
