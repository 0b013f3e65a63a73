package com.jalnelix.android.lib.lifecycle.core;

/**
 * A source of lifecycle events that listeners and callbacks subscribe to.
 */
public interface LifecycleSource {
    void addLifecycleListener(LifecycleListener lifecycleListener);

    void removeLifecycleListener(LifecycleListener lifecycleListener);

    void addLifecycleCallback(LifecycleCallback lifecycleCallback);

    void removeLifecycleCallback(LifecycleCallback lifecycleCallback);

    void register();

    void release();

    void destroy();
}
