package com.jalnelix.android.lib.imagecompress.base.manager;

/** The life of whatever a CompressManager belongs to. */
public interface Lifecycle {

    void addListener(LifecycleListener listener);

    void removeListener(LifecycleListener listener);
}
