package com.jalnelix.swipeback.util;

import android.app.Activity;
import android.view.MotionEvent;

import com.jalnelix.swipeback.ISwipeBack;

/**
 * Edge swipe to go back for an {@link ISwipeBack} page: feed it every touch from
 * dispatchTouchEvent; when it returns true the swipe has taken the event.
 */
public class SwipeBackHelper {

    private SwipeWindowHelper windowHelper;

    public SwipeBackHelper(Activity activity, ISwipeBack swipeBack) {
        if (activity != null && swipeBack != null) {
            windowHelper = new SwipeWindowHelper(activity, swipeBack);
        }
    }

    /** True when the swipe consumed the event. */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return windowHelper != null && windowHelper.processTouchEvent(ev);
    }

    /** Call from onDestroy. */
    public void release() {
        if (windowHelper != null) {
            windowHelper.destroy();
            windowHelper = null;
        }
    }
}
