package com.jalnelix.android.lib.protocol.download;

/**
 * Marks a download callback whose methods must run on the main thread.
 */
public interface WDUIThread {
}
