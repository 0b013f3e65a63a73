package com.jalnelix.android.lib.exposure.listener;

/**
 * Told which items (first to last position) have come into view and are to be reported as seen.
 */
public interface ExposureReportListener {
    void triggerReport(int firstPosition, int lastPosition);
}
