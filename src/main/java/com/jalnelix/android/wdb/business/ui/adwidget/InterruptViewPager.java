/*
 * A ViewPager that hands each touch event to a RollViewInterruptHelper before normal dispatch. It
 * receives the helper's down and up callbacks and forwards them to overridable no-op methods. It
 * can also force the page that state restoration shows: when an index other than -1 is set, the
 * saved position is rewritten by reflection before ViewPager restores it.
 */
package com.jalnelix.android.wdb.business.ui.adwidget;

import android.content.Context;
import android.os.Parcelable;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalnelix.lib.pulltorefresh.util.RollViewInterruptHelper;

import java.lang.reflect.Field;

/**
 * 可拦截事件的ViewPager
 */
public class InterruptViewPager extends ViewPager implements RollViewInterruptHelper.RollHookEventListener {
    private RollViewInterruptHelper rollViewInterruptHelper;

    public InterruptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The only constructor registers this view as the helper's listener, so the hooks apply to
        // views inflated from layout.
        rollViewInterruptHelper = new RollViewInterruptHelper(this, context);
        rollViewInterruptHelper.setRollHookEventListener(this);
    }

    /**
     * 恢复状态时强制使用的页码, -1 表示不修改保存的页码
     */
    private int mInitPageIndex = -1;

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (mInitPageIndex != -1) {
            if (state instanceof SavedState) {
                SavedState savedState = (SavedState) state;
                try {
                    // The position field is read and written by reflection. For example, a saved
                    // position of 3 with mInitPageIndex 0 restores page 0. If the reflection
                    // fails, the stack trace is printed and the saved page is kept.
                    Field position = SavedState.class.getDeclaredField("position");
                    position.setAccessible(true);
                    int value = position.getInt(savedState);
                    if (value != mInitPageIndex) {
                        position.set(savedState, mInitPageIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onRestoreInstanceState(state);
    }


    @Override
    public void hookActionDown(MotionEvent event) {
        actionDownHook();
    }

    @Override
    public void hookActionUp(MotionEvent event) {
        actionUpHook();
    }

    /**
     * Subclasses override these to react to the presses and releases the helper reports.
     */
    protected void actionDownHook() {
        //do nothing
    }

    protected void actionUpHook() {
        //do nothing
    }

    public int getmInitPageIndex() {
        return mInitPageIndex;
    }

    /**
     * This takes effect only if it is set before onRestoreInstanceState runs.
     */
    public void setmInitPageIndex(int mInitPageIndex) {
        this.mInitPageIndex = mInitPageIndex;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper's result is ignored, and the event always continues to ViewPager's own
        // dispatch.
        rollViewInterruptHelper.isHandledEvent(ev);

        return super.dispatchTouchEvent(ev);
    }
}
