package com.jalnelix.android.wdb.search.view;

/**
 * Told how far a ReBoundLayout's content is pulled past its end. direction is 1 when pulled past
 * the right end (dragging left), -1 past the left end.
 */
public interface OnBounceDistanceChangeListener {

    void onDistanceChange(int distance, int direction);

    void onFingerUp(int distance, int direction);
}
