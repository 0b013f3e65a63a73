/*
 * Wraps a single ScalableView child so that a one-finger vertical drag moves the content, which
 * then either dismisses the host or springs back. onInterceptTouchEvent records the down point and
 * takes the gesture once the child is at its minimum scale, reports at most one touch, and the
 * finger has moved more than twice the touch slop vertically. onTouchEvent then scrolls the layout
 * by the accumulated offset. On release, a downward offset past 500 pixels animates the content
 * off screen and finishes the hosting context, which must implement Finishable; a smaller offset
 * animates back to the origin.
 */
package com.jalnelix.android.lib.media.choose.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import melrelor.preview.Finishable;
import melrelor.preview.ScalableView;
import melrelor.util.ViewScrollUtil;

/**
 * 给viewer的wrapper，使viewer支持下拉
 */

public class FingerDragHelper extends LinearLayout {
    private static final String TAG = FingerDragHelper.class.getSimpleName();

    /**
     * Downward offset in pixels that decides, on release, between dismissing and springing back.
     */
    private static final int DRAG_DISTANCE_THRESHOLD = 500;

    private static final long ANIMATION_DURATION = 200;

    /**
     * Current content offset. Positive Y means the content is dragged down; the offset is applied
     * as a negative scroll.
     */
    private float translationX;
    private float translationY;
    /**
     * Offset carried over from earlier gestures, so a new drag continues from where the content
     * stands. Only the spring-back animation updates these fields.
     */
    private float lastTranslationY;
    private float lastTranslationX;

    private float downRawY;
    private float downRawX;
    private int touchSlop;

    private ScalableView child;

    private DragListener dragListener;


    public FingerDragHelper(Context context) {
        this(context, null);
    }

    public FingerDragHelper(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerDragHelper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            // The first child must implement ScalableView. If the cast fails, the stack trace is
            // printed and child stays null, so no drag ever moves the content.
            child = (ScalableView) getChildAt(0);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Multi-finger gestures are never intercepted, which leaves pinch zoom to the child.
        if (ev.getPointerCount() > 1) {
            return false;
        }

        switch (ev.getAction() & ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                // Up, cancel and other actions are never intercepted.
                return false;
        }

        // Example: with a touch slop of 8 px, the gesture is taken once the finger has moved more
        // than 16 px up or down, while the child is at scale 1 with zero or one touch.
        boolean onTopScale = false;
        if (child != null && child.getVisibility() == VISIBLE) {
            //在最小缩放比例以内，拦截事件
            onTopScale = child.getScale() <= (child.getMinimumScale() + 0.001f)
                    && (
                    (child.getMaxTouchCount() == 0 || child.getMaxTouchCount() == 1)
                            && (Math.abs(ev.getRawY() - downRawY) > (2 * touchSlop)));
        }

        return onTopScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down is recorded here as well, because a down that the child does not consume comes
        // straight to this view.
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() > 1) {
                    return false;
                }

                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                onFingerUp();
                return true;
            case MotionEvent.ACTION_CANCEL:
                onFingerUp();
                return true;

            // Any other action is consumed without moving the content.
            default:
                return true;
        }

        if (child != null && child.getVisibility() == VISIBLE) {
                moveWithFinger(event);
        }

        return true;
    }

    private void moveWithFinger(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();

        // An upward move from rest is ignored, so a drag can only begin downward; once
        // translationY is non-zero, the content follows the finger both ways.
        if (rawY < downRawY && translationY == 0) {
            return;
        }

        // Offset equals the finger's travel since down plus the offset left from earlier gestures.
        // Example: down at y=300, finger now at y=450, last offset 0 gives translationY 150 and a
        // scroll of -150.
        translationX = rawX - downRawX + lastTranslationX;
        translationY = rawY - downRawY + lastTranslationY;

        if (dragListener != null) {
            dragListener.onTranslationYChanged(event, translationY);
        }

        // A negative scroll value draws the children further down and right, so the offset is
        // negated.
        scrollTo(-(int) translationX, -(int) translationY);
    }

    private void onFingerUp() {
        // Example: releasing at translationY 600 is above 500 and dismisses; releasing at 400
        // springs back.
        if (translationY > DRAG_DISTANCE_THRESHOLD) {
            animateOut(translationX, translationY);
        }else {
            animateBack();
        }
    }

    /**
     * Animates the vertical scroll from the current translationY field to plus or minus the view
     * height, linearly over 200 ms, then notifies the listener and finishes the host. The
     * translationY argument only picks the direction, and the horizontal scroll is left where it
     * is.
     */
    public void animateOut(float translationX, float translationY) {
        ValueAnimator mValueAnimator;
        if (translationY > 0) {
            // Ends a full view height below the origin, so the content leaves through the bottom
            // edge.
            mValueAnimator = ValueAnimator.ofFloat(this.translationY, getHeight());
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value is written straight to scrollY and the translationY field
                    // is not updated, so the final notification reports the offset at release.
                    float translationY = (Float) animation.getAnimatedValue();

                    ViewScrollUtil.setScrollY(FingerDragHelper.this, -(int) translationY);
                }
            });
            mValueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Notifies the listener first, then casts the context to Finishable and
                    // finishes it; a context that does not implement Finishable throws
                    // ClassCastException here.
                    notifyTranslationChanged();
                    ((Finishable) getContext()).finish();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mValueAnimator.setDuration(ANIMATION_DURATION);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.start();
        }else {
            // Taken when the argument is zero or negative, which sends the content out through the
            // top. onFingerUp only calls with values above 500, so only direct callers reach this
            // branch.
            mValueAnimator = ValueAnimator.ofFloat(this.translationY, -getHeight());
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float translationY = (Float) animation.getAnimatedValue();

                    ViewScrollUtil.setScrollY(FingerDragHelper.this, -(int) translationY);
                }
            });
            mValueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    notifyTranslationChanged();
                    ((Finishable) getContext()).finish();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mValueAnimator.setDuration(ANIMATION_DURATION);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.start();
        }
    }

    private void animateBack() {
        // Both offsets animate back to 0 together over 200 ms.
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", translationY, 0);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", translationX, 0);
        ValueAnimator mValueAnimator = ValueAnimator.ofPropertyValuesHolder(pvhX, pvhY);
        mValueAnimator.setDuration(ANIMATION_DURATION);

        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames are applied only while settling is true, which the start callback sets.
                if (settling){
                    translationX = (float) animation.getAnimatedValue("translationX");
                    translationY = (float) animation.getAnimatedValue("translationY");
                    // The last-offset fields are kept in step, so a new touch during the animation
                    // continues from where the content currently is.
                    lastTranslationY = translationY;
                    lastTranslationX = translationX;

                    ViewScrollUtil.setScrollY(FingerDragHelper.this, -(int) translationY);
                    ViewScrollUtil.setScrollX(FingerDragHelper.this, -(int) translationX);
                }
            }
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                settling = true;
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                // At the end, both offsets are set to 0 and the listener is told the final value.
                if (settling) {
                    translationY = 0;
                    translationX = 0;
                    invalidate();

                    notifyTranslationChanged();
                }

                settling = false;
            }
        });
        mValueAnimator.start();
    }

    /**
     * True only from the start to the end of a spring-back animation.
     */
    private boolean settling = false;

    /**
     * Holds a single DragListener; a later call replaces the earlier one, and null removes it.
     */
    public void setOnAlphaChangeListener(DragListener listener) {
        this.dragListener = listener;
    }

    /**
     * A null event marks an offset change that comes from an animation ending, not from a finger
     * move.
     */
    private void notifyTranslationChanged() {
        if (dragListener != null) {
            dragListener.onTranslationYChanged(null, translationY);
        }
    }

    /**
     * Y偏移量变化监听
     */
    public interface DragListener {

        /**
         * 当前浮层Y偏移量变化
         * @param originationEvent 若为空代表非手指上下滑动触发。
         *
         * @param translationY Y偏移量
         */
        void onTranslationYChanged(@Nullable MotionEvent originationEvent, float translationY);
    }
}
