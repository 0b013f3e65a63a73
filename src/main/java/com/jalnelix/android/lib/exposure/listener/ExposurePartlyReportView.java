package com.jalnelix.android.lib.exposure.listener;

/**
 * A list that tells which of its items show at least the given share of themselves (0 to 1).
 */
public interface ExposurePartlyReportView {
    int getFirstPartVisibleVisiblePosition(float proportion);

    int getLastPartVisibleVisiblePosition(float proportion);
}
