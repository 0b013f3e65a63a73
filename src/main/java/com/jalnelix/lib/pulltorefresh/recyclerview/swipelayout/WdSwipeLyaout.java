/*
 * A SwipeLayout that hands every touch event to a horizontal-axis RollViewInterruptHelper before
 * its own dispatch. Its WdPtrFramLayout ancestors therefore get the helper's flag updates during a
 * swipe.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview.swipelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.daimajia.swipe.SwipeLayout;
import com.jalnelix.lib.pulltorefresh.util.RollViewInterruptHelper;

public class WdSwipeLyaout extends SwipeLayout {

    private RollViewInterruptHelper rollViewInterruptHelper;

    public WdSwipeLyaout(Context context) {
        super(context);

        rollViewInterruptHelper = new RollViewInterruptHelper(this, context);
    }

    public WdSwipeLyaout(Context context, AttributeSet attrs) {
        super(context, attrs);

        rollViewInterruptHelper = new RollViewInterruptHelper(this, context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper's return value is ignored, and the event always continues to SwipeLayout's
        // dispatch.
        rollViewInterruptHelper.isHandledEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
