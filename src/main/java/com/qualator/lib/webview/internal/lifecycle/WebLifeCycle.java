package com.qualator.lib.webview.internal.lifecycle;

/**
 * Lifecycle of the page hosting a web view, as its activity or fragment passes it on.
 * onDestroy(true) also destroys what the listener owns outright.
 */
public interface WebLifeCycle {
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    default void onDestroy(boolean forceDestroy) {
        onDestroy();
    }
}
