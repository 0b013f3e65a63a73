/*
 * A ViewPager whose swiping can be switched off with setCanScroll(true). It can also leave
 * multi-finger gestures inside a chosen view to that view's children. Exceptions from the
 * superclass touch dispatch and interception are swallowed and reported as unhandled. When an
 * initial page index is set, state restoration is rewritten to land on that page.
 */
package com.jalnelix.android.wdb.business.ui.origin;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.jalnelix.lib.pulltorefresh.util.RollViewInterruptHelper;

import java.lang.reflect.Field;

public class ForbidSlideViewPager extends ViewPager {
    /**
     * 为true时禁止ViewPager左右滑动
     */
    private boolean canScroll = false;
    /**
     * 多指触摸落在此View区域内时不拦截事件
     */
    private View mInterceptView;

    /**
     * -1 leaves the saved page position untouched during restore.
     */
    private int mInitPageIndex = -1;

    private RollViewInterruptHelper rollViewInterruptHelper;

    public ForbidSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        rollViewInterruptHelper = new RollViewInterruptHelper(this, getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScroll) {
            // Returning false here, and in onInterceptTouchEvent, means the pager never consumes
            // drags, so paging by swipe stops.
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each event reaches the helper before normal dispatch.
        rollViewInterruptHelper.isHandledEvent(ev);
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (canScroll) {
                return false;
            }
            if (mInterceptView != null) {
                Rect bounds = new Rect();
                mInterceptView.getHitRect(bounds);

                // With two or more pointers and the first pointer inside the view's hit rect, the
                // pager does not intercept, leaving the gesture to children.
                if (ev.getPointerCount() >= 2 && bounds.contains((int) ev.getX(), (int) ev.getY())) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    public void setInterruptView(View interceptView) {
        mInterceptView = interceptView;
    }

    public int getInitPageIndex() {
        return mInitPageIndex;
    }

    public void setInitPageIndex(int mInitPageIndex) {
        this.mInitPageIndex = mInitPageIndex;
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // 恢复时强制使用初始页
        if (mInitPageIndex != -1 && state instanceof SavedState) {
            SavedState ss = (SavedState) state;
            try {
                // Reads and overwrites the private position field of SavedState through
                // reflection. If that fails, the stack trace is printed and restoration uses the
                // saved page.
                Field field = SavedState.class.getDeclaredField("position");
                field.setAccessible(true);
                int position = field.getInt(ss);
                if (position != mInitPageIndex) {
                    field.set(ss, mInitPageIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onRestoreInstanceState(state);
    }
}
