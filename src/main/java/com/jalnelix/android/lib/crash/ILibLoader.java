package com.jalnelix.android.lib.crash;

/**
 * Loads the native crash library, for apps that load their libraries their own way.
 */
public interface ILibLoader {
    void loadLibrary(String libName);
}
