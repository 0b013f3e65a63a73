/*
 * Callback interface with a single no-argument onCleanup hook returning nothing.
 */
package com.jalnelix.login.processor;

public interface CleanupCallback {
    void onCleanup();
}
