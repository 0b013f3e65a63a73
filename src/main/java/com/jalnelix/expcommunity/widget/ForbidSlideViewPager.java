/*
 * ViewPager whose touch handling is gated by the canScroll flag and an optional interruptView
 * region, and whose restored page can be pinned to initPageIndex. Each touch goes first to
 * RollViewInterruptHelper and then to ViewPager. Exceptions thrown by ViewPager's touch code
 * become an unhandled result.
 */
package com.jalnelix.expcommunity.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelix.lib.pulltorefresh.util.RollViewInterruptHelper;

import java.lang.reflect.Field;

/**
 * 可以禁止滑动或者不禁止一次的ViewPager
 */
public class ForbidSlideViewPager extends ViewPager {
    private boolean canScroll = false;
    private RollViewInterruptHelper interruptHelper;

    /**
     * 打断当前方法，不让进行横滑操作，只用用它进行onIntercept的拦截
     */
    private View interruptView;

    private int initPageIndex = -1;

    public ForbidSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        interruptHelper = new RollViewInterruptHelper(this, getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With canScroll true the pager neither consumes touches here nor intercepts them below,
        // so swiping is off; false keeps normal ViewPager behavior.
        if (canScroll) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent eve) {
        if (!canScroll) {
            if (interruptView != null) {
                Rect globalVisibleRect = new Rect();
                // getHitRect gives interruptView's bounds in its parent's coordinates, and these
                // are compared with event coordinates local to this pager. A touch inside that
                // rect is never intercepted, leaving the gesture to the child.
                interruptView.getHitRect(globalVisibleRect);
                if (globalVisibleRect.contains((int) eve.getX(), (int) eve.getY())) {
                    return false;
                }
            }
            try {
                return super.onInterceptTouchEvent(eve);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper sees every event before dispatch; its return value is not used.
        interruptHelper.isHandledEvent(ev);
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    public void setInterruptView(View interruptView) {
        this.interruptView = interruptView;
    }

    public int getInitPageIndex() {
        return initPageIndex;
    }

    /**
     * -1 means no override; any other value replaces the saved page on restore.
     */
    public void setInitPageIndex(int index) {
        this.initPageIndex = index;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        if (initPageIndex != -1) {
            if (state instanceof ViewPager.SavedState) {
                ViewPager.SavedState savedState = (ViewPager.SavedState) state;
                try {
                    // ViewPager.SavedState keeps the page in a private field, read and written
                    // here by reflection. If that fails, the stack trace is printed and the saved
                    // page is restored unchanged.
                    Field field = ViewPager.SavedState.class.getDeclaredField("position");
                    field.setAccessible(true);
                    //获取保存的位置
                    int position = field.getInt(savedState);
                    if (position != initPageIndex) {
                        field.set(savedState, initPageIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        super.onRestoreInstanceState(state);
    }
}
