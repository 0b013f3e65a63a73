package com.jalnelix.android.lib.exposure.util;

import android.util.SparseBooleanArray;

/**
 * Remembers which positions were already reported as seen, so that, while filtering is on, a
 * position is reported only once: the range to report is narrowed to the part not yet reported.
 */
public class ExposureFilterHelper {
    private final SparseBooleanArray reported = new SparseBooleanArray();
    private boolean exposureFilter;

    public boolean isExposureFilter() {
        return exposureFilter;
    }

    public void setExposureFilter(boolean exposureFilter) {
        this.exposureFilter = exposureFilter;
    }

    /** Forgets what was reported. */
    public void clearExposureFilterArray() {
        reported.clear();
    }

    /** The first position of first..last not yet reported; last + 1 when all were. */
    public int filterStart(int first, int last) {
        int position = first;
        while (position <= last && reported.get(position)) {
            position++;
        }
        return position;
    }

    /** The last position of first..last not yet reported; first - 1 when all were. */
    public int filterEnd(int first, int last) {
        int position = last;
        while (position >= first && reported.get(position)) {
            position--;
        }
        return position;
    }

    /** Marks first..last as reported. */
    public void updateFilters(int first, int last) {
        for (int position = Math.max(first, 0); position <= last; position++) {
            reported.put(position, true);
        }
    }
}
