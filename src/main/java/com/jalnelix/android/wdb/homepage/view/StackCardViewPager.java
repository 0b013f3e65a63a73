/*
 * A ViewPager that can limit swipes to one direction or block them all. It can also swap in a
 * fixed-duration scroller and reports window visibility changes to a listener. Both touch entry
 * points go through checkSwipeDirection(), which records the down position and vetoes moves in the
 * blocked direction. setScrollDuration() replaces ViewPager's private scroller through reflection.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 堆叠卡片ViewPager
 */

public class StackCardViewPager extends ViewPager {

    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_LEFT = 2;
    public static final int DIRECTION_ALL = 0;
    public static final int DIRECTION_NONE = -1;

    public static final int DURATION_FAST = 250;
    public static final int DURATION_MEDIUM = 750;
    public static final int DURATION_NORMAL = 1000;
    public static final int DURATION_SLOW = 2000;

    private float mDownX;
    private volatile boolean touchLocked = false;
    /**
     * Starts at -1, which equals DIRECTION_NONE, so every swipe is refused until
     * setSwipeDirection() is called.
     */
    private int swipeDirection = -1;

    private FixedDurationScroller scroller;

    private OnVisibilityChangedListener visibilityListener;

    public StackCardViewPager(Context context) {
        super(context);
    }

    public StackCardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility == View.VISIBLE);
        }
    }

    /**
     * Reflection writes the private mScroller field of ViewPager. If the field lookup or write
     * fails, the stack trace is printed and the stock scroller stays.
     */
    public void setScrollDuration(int duration) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            WeakReference<Context> contextWeakReference = new WeakReference<>(getContext());
            this.scroller = new FixedDurationScroller(contextWeakReference.get(), duration);
            scroller.set(this, this.scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!checkSwipeDirection(ev)) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!checkSwipeDirection(ev)) {
            return false;
        } else {
            try {
                // An exception from the stock interception is treated as "do not intercept" rather
                // than thrown to the caller.
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * DIRECTION_ALL always allows and DIRECTION_NONE always refuses. Otherwise, a move is measured
     * against the down position, not the previous move. With DIRECTION_RIGHT and a down at x=100,
     * a move to 140 (delta +40) is refused and a move to 60 is allowed. Up, cancel and other
     * actions pass.
     */
    private boolean checkSwipeDirection(MotionEvent event) {
        if (swipeDirection == DIRECTION_ALL) {
            return true;
        }
        if (swipeDirection == DIRECTION_NONE) {
            return false;//disable any swipe
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                float delta = event.getX() - mDownX;
                if (delta > 0 && swipeDirection == DIRECTION_RIGHT) {
                    return false;
                }
                if (delta < 0 && swipeDirection == DIRECTION_LEFT) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void setSwipeDirection(int swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean visible);
    }

}
