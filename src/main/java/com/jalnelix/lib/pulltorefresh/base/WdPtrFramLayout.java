/*
 * A pull-to-refresh frame layout with two additions: a caller-set flag that routes most touch
 * events around the base layout's pull handling, and a reflective write to the base class's
 * private status field. The field is looked up once per class load and shared by all instances.
 */
package com.jalnelix.lib.pulltorefresh.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;

public class WdPtrFramLayout extends PtrFrameLayout {

    /**
     * Set only through requestInterceptTouchEvent and checked on every dispatched event; it stays
     * set across gestures until the caller clears it.
     */
    private boolean disallowInterceptTouchEvent = false;

    public WdPtrFramLayout(Context context) {
        super(context);
    }

    public WdPtrFramLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WdPtrFramLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    // Records whether this layout should skip its own pull handling
    // and forwards the request to the parent views
    public void  requestInterceptTouchEvent (boolean disallowIntercept)
    {
        this.disallowInterceptTouchEvent = disallowIntercept;

        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * While interception is disallowed, events other than up and cancel
     * bypass the pull-to-refresh handling.
     */

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (disallowInterceptTouchEvent && (ev.getAction() != MotionEvent.ACTION_UP && ev.getAction() != MotionEvent.ACTION_CANCEL)) {
            return dispatchTouchEventSupper(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    private static Field sStatusField;

    static {
        try {
            // If the lookup fails, sStatusField stays null and forceResetStatus then does nothing.
            sStatusField = PtrFrameLayout.class.getDeclaredField("mStatus");
            sStatusField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e("PtrRefreshDebug", "reflect failed", e);
        }
    }

    public void forceResetStatus() {
        // Skipped while refreshing; otherwise writes byte 1 into mStatus, and any reflection error
        // is only logged.
        if (null != sStatusField && !isRefreshing()) {
            try {
                sStatusField.setByte(this, (byte) 1);
            } catch (Exception e) {
                Log.e("PtrRefreshDebug", "forceResetStatus failed", e);
            }
        }
    }
}
