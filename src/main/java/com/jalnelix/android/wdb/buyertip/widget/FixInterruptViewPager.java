/*
 * A ViewPager that passes every touch event to its FixRollViewInterruptHelper before normal
 * dispatch and prints each dispatched, intercepted and handled event to standard output. When an
 * init page index is set, it rewrites the page stored in saved state through reflection so
 * restoring always lands on that page. The helper is made once in the constructor and exposed
 * through a getter.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class FixInterruptViewPager extends ViewPager {

    private FixRollViewInterruptHelper rollViewInterruptHelper;

    /**
     * -1 turns the restore rewrite off; any other value replaces the saved page.
     */
    private int initPageIndex = -1;

    public FixInterruptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One helper per pager, created with this view and its context.
        rollViewInterruptHelper = new FixRollViewInterruptHelper(this, context);
    }

    /**
     * 若设置了 initPageIndex，在恢复状态前通过反射将保存的 position 改为 initPageIndex
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // Set the index before state is restored, since the check runs only here.
        if (initPageIndex != -1 && state instanceof SavedState) {
            SavedState savedState = (SavedState) state;

            try {
                // Reflection on the private position field; if it fails the trace is printed and
                // the saved page is used unchanged.
                Field field = SavedState.class.getDeclaredField("position");
                field.setAccessible(true);

                int position = field.getInt(savedState);
                if (position != initPageIndex) {
                    field.set(savedState, initPageIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after the rewrite, because the base class reads the page from the state here.
        super.onRestoreInstanceState(state);

    }

    public FixRollViewInterruptHelper getRollViewInterruptHelper() {
        return rollViewInterruptHelper;
    }

    public int getmInitPageIndex() {
        return initPageIndex;
    }

    public void setmInitPageIndex(int mInitPageIndex) {
        this.initPageIndex = mInitPageIndex;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        System.out.println("dispatch: " + ev);
        // The helper sees every event, even those a child later consumes; its result is ignored
        // and dispatch always continues.
        rollViewInterruptHelper.handleTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        System.out.println("intercept touch: " + ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        System.out.println("touch: " + ev);
        return super.onTouchEvent(ev);
    }

    protected void onInterruptStart() {
    }

    protected void onInterruptEnd() {

    }
}
