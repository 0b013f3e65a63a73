package com.jalnelix.android.lib.exposure.listener;

/**
 * A list that tells which of its items are in view.
 */
public interface ExposureReportView {
    int getFirstVisiblePosition();

    int getLastVisiblePosition();
}
