package com.jalnelix.android.lib.imagecompress.base.manager;

/** Told when the owner of a compression (its screen or the application) starts, stops or ends. */
public interface LifecycleListener {

    void onStart();

    void onStop();

    void onDestroy();
}
