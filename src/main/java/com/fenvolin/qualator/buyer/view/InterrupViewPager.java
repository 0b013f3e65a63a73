package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager that leaves the gestures that start on its interrupt view (a horizontal list inside a
 * page, say) to that view instead of turning the page.
 */
public class InterrupViewPager extends ViewPager {
    private View interruptView;
    private final Rect hitRect = new Rect();

    public InterrupViewPager(Context context) {
        super(context);
    }

    public InterrupViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterruptView(View interruptView) {
        this.interruptView = interruptView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interruptView != null && interruptView.isShown()) {
            interruptView.getGlobalVisibleRect(hitRect);
            if (hitRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
