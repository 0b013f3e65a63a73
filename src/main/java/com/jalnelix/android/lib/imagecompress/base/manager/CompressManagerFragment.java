package com.jalnelix.android.lib.imagecompress.base.manager;

import android.app.Fragment;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Headless fragment that gives the managers of an activity its life: when the activity is
 * destroyed, their compressions are cancelled.
 */
public class CompressManagerFragment extends Fragment {

    private final FragmentLifecycle lifecycle = new FragmentLifecycle();

    public Lifecycle getCompressLifeCycle() {
        return lifecycle;
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycle.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycle.onDestroy();
    }

    /**
     * Listeners of a screen's fragment; a listener added after the screen ended is told so at once.
     */
    static class FragmentLifecycle implements Lifecycle {
        private final Set<LifecycleListener> listeners =
                Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
        private boolean started;
        private boolean destroyed;

        @Override
        public synchronized void addListener(LifecycleListener listener) {
            listeners.add(listener);
            if (destroyed) {
                listener.onDestroy();
            } else if (started) {
                listener.onStart();
            } else {
                listener.onStop();
            }
        }

        @Override
        public synchronized void removeListener(LifecycleListener listener) {
            listeners.remove(listener);
        }

        private synchronized LifecycleListener[] snapshot() {
            return listeners.toArray(new LifecycleListener[0]);
        }

        void onStart() {
            started = true;
            for (LifecycleListener listener : snapshot()) {
                listener.onStart();
            }
        }

        void onStop() {
            started = false;
            for (LifecycleListener listener : snapshot()) {
                listener.onStop();
            }
        }

        void onDestroy() {
            destroyed = true;
            for (LifecycleListener listener : snapshot()) {
                listener.onDestroy();
            }
        }
    }
}
