/*
 * An activity base that passes touch events through a SwipeTouchHelper built lazily from the
 * window when swipe-back is enabled. If the helper consumes an event, the views under the activity
 * receive one cancel per gesture instead, then nothing until the next down.
 */
package com.fenvolin.qualator.buyer.widget.swipback;

import android.view.MotionEvent;

import com.android.internal.util.Predicate;
import com.fenvolin.compat.permission.WDPermissionActivity;

public class SwipeBackActivity extends WDPermissionActivity {
    private SwipeTouchHelper swipeHelper;
    private boolean touchStarted;

    // Never runs; only keeps a reference to Predicate in this class.
    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * 是否可以滑动返回上一Activity
     *
     * @return
     */
    protected boolean isSwipeBackEnabled() {
        // Subclasses return false to get ordinary touch dispatch with no helper created.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Starts true so events consumed by the helper are reported as handled.
        boolean handled = true;
        if (!isSwipeBackEnabled()) {
            handled = super.dispatchTouchEvent(ev);
        } else {
            if (swipeHelper == null) {
                swipeHelper = new SwipeTouchHelper(getWindow());
            }
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchStarted = true;
            }
            if (swipeHelper.handleTouchEvent(ev)) {
                if (touchStarted) {
                    // Changes the event in place so views that saw the down get a cancel and end
                    // their own handling.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                    // Clearing the flag limits the cancel to one per gesture; a new down sets it
                    // again.
                    touchStarted = false;
                }
            }else {
                handled = super.dispatchTouchEvent(ev);
            }
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper; a later touch event would build a new one.
        swipeHelper = null;
    }
}
