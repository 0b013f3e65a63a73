package com.jalnelix.swipeback;

import android.view.MotionEvent;

/**
 * A page that can be closed by swiping from its left edge, in the naming of the MVP pages (see
 * {@link com.jalnelix.swipeback.helper.SwipeBackHelper}).
 */
public interface SwipeBackListener {

    /** Whether the swipe is allowed now. */
    boolean isSwipeBackEnabled();

    /** Passes an event on the normal way, around the swipe helper (call super.dispatchTouchEvent). */
    void dispatchOriginalTouchEvent(MotionEvent ev);
}
