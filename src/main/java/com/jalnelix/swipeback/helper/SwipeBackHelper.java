package com.jalnelix.swipeback.helper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.view.Window;

import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.SwipeBackDelegate;
import com.jalnelix.swipeback.SwipeBackListener;
import com.jalnelix.swipeback.util.SwipeWindowHelper;

/**
 * Edge swipe to go back for a page: feed it every touch from dispatchTouchEvent; when it returns
 * true the swipe has taken the event. Runs on {@link SwipeWindowHelper}.
 */
public class SwipeBackHelper {

    private SwipeWindowHelper windowHelper;

    /** For a page's window; the window must belong to an activity, or the helper stays idle. */
    public SwipeBackHelper(Window window, final SwipeBackDelegate delegate) {
        Activity activity = window == null ? null : findActivity(window.getContext());
        if (activity != null && delegate != null) {
            windowHelper = new SwipeWindowHelper(activity, new ISwipeBack() {
                @Override
                public boolean supportSlideBack() {
                    return delegate.isSwipeBackEnabled();
                }

                @Override
                public void superEventDispatch(MotionEvent event) {
                    delegate.dispatchSwipeTouchEvent(event);
                }
            });
        }
    }

    public SwipeBackHelper(Activity activity, final SwipeBackListener listener) {
        if (activity != null && listener != null) {
            windowHelper = new SwipeWindowHelper(activity, new ISwipeBack() {
                @Override
                public boolean supportSlideBack() {
                    return listener.isSwipeBackEnabled();
                }

                @Override
                public void superEventDispatch(MotionEvent event) {
                    listener.dispatchOriginalTouchEvent(event);
                }
            });
        }
    }

    /** True when the swipe consumed the event. */
    public boolean onTouchEvent(MotionEvent ev) {
        return windowHelper != null && windowHelper.processTouchEvent(ev);
    }

    /** Call from onDestroy. */
    public void release() {
        if (windowHelper != null) {
            windowHelper.destroy();
            windowHelper = null;
        }
    }

    private static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                return null;
            }
            context = base;
        }
        return null;
    }
}
