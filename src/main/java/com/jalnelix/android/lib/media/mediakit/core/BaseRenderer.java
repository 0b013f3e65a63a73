/*
 * Abstract base for renderers that holds the shared Timeline2, a listener list and a running flag.
 * Subclasses supply start, seek, pause, resume, stop, posting work to the GL thread, output size
 * and readiness. Listener registration and the running flag are handled here.
 */
package com.jalnelix.android.lib.media.mediakit.core;

import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

 public abstract class BaseRenderer {
    protected final Timeline2 renderContext;
    /**
     * A copy-on-write list lets listeners be added or removed from any thread while another thread
     * iterates; each iteration sees a snapshot.
     */
    protected final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a value set on one thread is seen by reads on other threads without locking.
     */
    protected volatile boolean running;
     public interface Listener {
        void onStarted();

        void onFrameChanged(int offset, boolean userInitiated);

        void onError(Exception e);

        void onStopped();


         void onPaused();

         void onResumed();
    }
     public BaseRenderer(Timeline2 renderContext) {
        this.renderContext = renderContext;
    }
     public void addListener(Listener listener) {
        listeners.add(listener);
    }
     public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

     public boolean isRunning() {
        return running;
    }

     public void setRunning(boolean running) {
        this.running = running;
    }

    public abstract void start8();
    public abstract void seekTo(int seekPosition);
    public abstract void runOnGlThread(Runnable callback);
    public abstract void stop();

    public abstract void pause();
    public abstract void resume();

    public abstract int getWidth();
    public abstract int getHeight();

    public abstract boolean isReady();
}
