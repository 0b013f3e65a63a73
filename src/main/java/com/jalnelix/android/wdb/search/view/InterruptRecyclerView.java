package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list inside a vertical one: while the finger moves mostly sideways it keeps the
 * given parent from taking the gesture.
 */
public class InterruptRecyclerView extends RecyclerView {

    private final RollViewInterruptHelper helper = new RollViewInterruptHelper();

    public InterruptRecyclerView(Context context) {
        this(context, null);
    }

    public InterruptRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RollViewInterruptHelper getRollViewInterruptHelper() {
        return helper;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        helper.onTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Decides, from the ratio of vertical to horizontal travel, whether the parent may take the
     * gesture: below the ratio (a sideways move) it may not.
     */
    public static class RollViewInterruptHelper {
        private View disabledParent;
        private float interruptRadio = 1f;
        private float downX;
        private float downY;

        public void setDisabledParent(View parent) {
            this.disabledParent = parent;
        }

        public void setInterruptRadio(float radio) {
            this.interruptRadio = radio;
        }

        /** The feed cards' names for the same two settings. */
        public void setInterruptRatio(float ratio) {
            setInterruptRadio(ratio);
        }

        public void setParentView(View parent) {
            setDisabledParent(parent);
        }

        public void setInterruptParent(View parent) {
            setDisabledParent(parent);
        }

        void onTouch(MotionEvent ev) {
            if (disabledParent == null || disabledParent.getParent() == null) {
                return;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    disabledParent.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(ev.getRawX() - downX);
                    float dy = Math.abs(ev.getRawY() - downY);
                    boolean sideways = dx > 0 && dy / dx < interruptRadio;
                    disabledParent.getParent().requestDisallowInterceptTouchEvent(sideways);
                    break;
                default:
                    disabledParent.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
    }
}
