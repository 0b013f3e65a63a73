/*
 * A FrameLayout that the user can drag downward and dismiss. onInterceptTouchEvent() records the
 * down point and claims the gesture once a downward move is clearly more vertical than horizontal.
 * onTouchEvent() then moves the layout with the finger. On release it either springs back or
 * slides out, and after the slide-out it calls the close listener.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeableLayout extends FrameLayout {

    /**
     * Raw screen coordinates are used because they stay the same while setY() moves the layout
     * under the finger.
     */
    private int downRawX;
    private int downRawY;
    private int originalY;
    int dragOffset;
    private boolean swipeDisabled;
    private OnLayoutCloseListener listener;

    public SwipeableLayout(Context context) {
        super(context);
        swipeDisabled = false;
    }

    public SwipeableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeDisabled = false;
    }

    public SwipeableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        swipeDisabled = false;
    }

    public SwipeableLayout(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        swipeDisabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeDisabled) {
            return false;
        }

        int Y = (int) ev.getRawY();
        int X = (int) ev.getRawX();

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downRawX = X;
            downRawY = Y;
            // originalY is taken with the translation at rest. setY(originalY + dragOffset) then
            // gives a translationY equal to dragOffset, which is where the release animation
            // starts.
            originalY = (int) getY();
            dragOffset = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int deltaY = Y - downRawY;
            //如果手指是向上滑动，则不拦截，从而横向滑动事件可以向下传递
            int threshold = 50;
            // The 50-pixel margin favours vertical moves. A move of 20 across and 80 down gives 70
            // < 80 and is intercepted, while 20 across and 60 down is not. Upward moves are never
            // intercepted.
            return Math.abs(X - downRawX) + threshold < Math.abs(deltaY) && deltaY > 0;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (swipeDisabled) {
            return false;
        }
        int Y = (int) ev.getRawY();

        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Clamping at 0 keeps the layout from being dragged above its starting position.
            dragOffset = Math.max(Y - downRawY, 0);
            this.setY(originalY + dragOffset);
            return true;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // A release with no downward drag needs no animation.
            if (dragOffset == 0) {
                return true;
            }

            final ObjectAnimator objectAnimator;
            // With a height of 900 the cut-off is 300. A 200-pixel drag springs back in 100 ms. A
            // 400-pixel drag slides to translationY 900 in 300 ms and then calls onLayoutClose().
            if (dragOffset < getHeight() / 3) {
                objectAnimator = ObjectAnimator.ofFloat(this, "translationY", dragOffset, 0);
                objectAnimator.setDuration(100);
            } else {
                objectAnimator = ObjectAnimator.ofFloat(this, "translationY", dragOffset, getHeight());
                objectAnimator.setDuration(300);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (listener != null) {
                            listener.onLayoutClose();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
            objectAnimator.start();
            enableSwipe();
            return true;
        }

        // Returning true for the down and other actions keeps the rest of the gesture's events
        // coming to this layout.
        return true;
    }

    public void setOnLayoutCloseListener(OnLayoutCloseListener listener) {
        this.listener = listener;
    }

    public void disableSwipe() {
        this.swipeDisabled = true;
    }

    public void enableSwipe() {
        this.swipeDisabled = false;
    }

    public interface OnLayoutCloseListener {
        void onLayoutClose();
    }
}
