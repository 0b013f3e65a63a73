/*
 * A ViewPager whose touch paging is off until setScroll(true); pages can still be changed in code
 * while touch paging is off.
 */
package com.jalnelix.android.lib.media.create.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可禁止滑动的 ViewPager
 */
public class ViewPagerFix extends ViewPager {

    private boolean scrollEnabled = false;

    public ViewPagerFix(Context context) {
        super(context);
    }

    public ViewPagerFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        // When touch paging is off, the pager does not intercept, so child views still receive
        // touches.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        }
        // Consuming the event without passing it to the pager stops swipe paging.
        return true;
    }

    public void setScroll(boolean state) {
        scrollEnabled = state;
    }
}
