package com.qualator.configcenter;

/**
 * Gets a config value once it is loaded (null when there is none).
 */
public interface OnValueLoadedListener<T> {
    void onValueLoaded(T value);
}
