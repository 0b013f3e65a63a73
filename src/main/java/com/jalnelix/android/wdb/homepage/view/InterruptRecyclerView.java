package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list inside a scrolling parent: its FixRollViewInterruptHelper decides whether a
 * drag belongs to the list or to the parent.
 */
public class InterruptRecyclerView extends RecyclerView {
    private final InterruptHelper rollViewInterruptHelper;

    public InterruptRecyclerView(Context context) {
        this(context, null);
    }

    public InterruptRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rollViewInterruptHelper = new InterruptHelper(this, context);
    }

    public InterruptHelper getRollViewInterruptHelper() {
        return rollViewInterruptHelper;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        rollViewInterruptHelper.handleTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The helper as the video panel sets it up: how much of a drag must be horizontal, and the
     * parent that must not steal it.
     */
    public static class InterruptHelper extends FixRollViewInterruptHelper {

        public InterruptHelper(View view, Context context) {
            super(view, ScrollAxis.ROLL_HORIZONTAL, context);
        }

        public void setInterruptRatio(float ratio) {
            setSlopRatio(ratio);
        }

        public void setParentView(View parent) {
            if (parent instanceof ViewGroup) {
                setInterceptParent((ViewGroup) parent);
            }
        }
    }
}
