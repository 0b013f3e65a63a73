package com.jalnelix.android.preload;

/**
 * Marker value of a preload that is still running.
 */
final class PendingResult {
    private PendingResult() {
    }
}
