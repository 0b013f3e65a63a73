package com.fenvolin.weishop.configcenter;

/**
 * Receives, on the main thread, a configuration value read in the background.
 */
public interface OnValueLoadedListener {
    void onValueLoaded(Object value);
}
