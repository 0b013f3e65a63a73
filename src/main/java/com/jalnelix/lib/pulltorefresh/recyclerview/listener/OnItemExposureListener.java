package com.jalnelix.lib.pulltorefresh.recyclerview.listener;

/**
 * Told which items became visible: exposureType says why the check ran
 * ({@link #TYPE_SCROLL} after scrolling stopped, {@link #TYPE_DATA} after the data changed),
 * followed by the first and last visible adapter positions.
 */
public interface OnItemExposureListener {

    int TYPE_SCROLL = 0;
    int TYPE_DATA = 1;

    void onExposure(int exposureType, int firstVisibleItem, int lastVisibleItem);
}
