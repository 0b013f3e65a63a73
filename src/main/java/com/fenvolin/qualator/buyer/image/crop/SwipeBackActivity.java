/*
 * Forwards this activity's create, start, stop and destroy callbacks to registered listeners, and
 * sends every touch event through a SwipeWindowHelper before normal dispatch. The helper is built
 * in onCreate and released in onDestroy, so touch handling depends on onCreate having run.
 * Listeners get onActivityCreated only if they were added before onCreate runs.
 */
package com.fenvolin.qualator.buyer.image.crop;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.util.SwipeWindowHelper;

import java.util.ArrayList;

/**
 * Wrapper around Activity to enable swipe-to-dismiss to the activity.
 */
abstract class SwipeBackActivity extends Activity implements ISwipeBack {
    /**
     * Kept in registration order with no duplicates; each lifecycle method calls the listeners in
     * that order.
     */
    private final ArrayList<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private SwipeWindowHelper swipeHelper;

    /**
     * 添加swipe back监听，listener将会在activity的生命周期中被回调
     *
     * @param listener listener
     */
    public void addListener(SwipeListener listener) {
        // contains() compares with equals(), so adding an already registered listener is ignored
        // and it is not called twice per event.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * 移除swipe back 监听器
     *
     * @param listener listener
     */
    public void removeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are notified after the platform onCreate but before the helper exists.
        for (SwipeListener listener : listeners) {
            listener.onActivityCreated(this);
        }
        // Both dispatchTouchEvent and onDestroy use this field, so they require onCreate to have
        // run first.
        swipeHelper = new SwipeWindowHelper(this, this);

    }

    @Override
    protected void onDestroy() {
        // The helper is released before the platform teardown, and listeners hear of the destroy
        // last.
        swipeHelper.destroy();
        super.onDestroy();
        for (SwipeListener listener : listeners) {
            listener.onActivityDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (SwipeListener listener : listeners) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (SwipeListener listener : listeners) {
            listener.onActivityStopped(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The || short-circuits, so when the helper returns true the normal dispatch is skipped
        // entirely.
        return swipeHelper.processTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    /**
     * @param ev motion event
     */
    @Override
    public void superEventDispatch(MotionEvent ev) {
        // Calls the Activity's own dispatch directly, bypassing the helper check in
        // dispatchTouchEvent above.
        super.dispatchTouchEvent(ev);
    }

    /**
     * 决定当前activity是否需要进入swipe back状态
     *
     * @return true,进入swipe back;false 不进入swipe back
     */
    @Override
    public boolean supportSlideBack() {
        // Always true here, so swipe back is on for every subclass unless it overrides this.
        return true;
    }

    public interface SwipeListener {
        public void onActivityCreated(SwipeBackActivity activity);

        public void onActivityStarted(SwipeBackActivity activity);

        public void onActivityStopped(SwipeBackActivity activity);

        public void onActivityDestroyed(SwipeBackActivity activity);
    }

    /**
     * Empty implementations, so callers can override only the callbacks they need.
     */
    public static class SimpleSwipeListener implements SwipeListener {
        @Override
        public void onActivityCreated(SwipeBackActivity activity) {
        }

        @Override
        public void onActivityStarted(SwipeBackActivity activity) {

        }

        @Override
        public void onActivityStopped(SwipeBackActivity activity) {

        }

        @Override
        public void onActivityDestroyed(SwipeBackActivity activity) {

        }
    }
}
