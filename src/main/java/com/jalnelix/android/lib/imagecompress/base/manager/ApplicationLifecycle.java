package com.jalnelix.android.lib.imagecompress.base.manager;

/**
 * The application's life: it has started and never ends, so a listener is only told onStart.
 */
class ApplicationLifecycle implements Lifecycle {

    @Override
    public void addListener(LifecycleListener listener) {
        listener.onStart();
    }

    @Override
    public void removeListener(LifecycleListener listener) {
    }
}
