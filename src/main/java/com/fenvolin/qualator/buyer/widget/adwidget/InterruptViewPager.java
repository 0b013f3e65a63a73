/*
 * A ViewPager whose touch events are passed to a RollViewInterruptHelper before normal dispatch.
 * The helper's down and up hooks arrive through the listener registered in the constructor and are
 * forwarded to notifyActionDown and notifyActionUp, which do nothing here and exist for subclasses
 * to override. The pager can also force the page restored from saved state to a fixed default
 * index.
 */
package com.fenvolin.qualator.buyer.widget.adwidget;

import android.content.Context;
import android.os.Parcelable;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalnelix.lib.pulltorefresh.util.RollViewInterruptHelper;

import java.lang.reflect.Field;

/**
 * ViewPager扩展类
 */
public class InterruptViewPager extends ViewPager implements RollViewInterruptHelper.RollHookEventListener {

    private RollViewInterruptHelper rollHelper;
    /**
     * -1 means no default page; any other value replaces the saved position when state is
     * restored.
     */
    private int initPageIndex = -1;

    public InterruptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        rollHelper = new RollViewInterruptHelper(this, context);
        rollHelper.setRollHookEventListener(this);
    }


    /** 设置默认Page */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (initPageIndex != -1) {
            if ( state instanceof ViewPager.SavedState) {
                ViewPager.SavedState ss = (ViewPager.SavedState) state;
                try {
                    // SavedState keeps the position in a non-public field, so it is read and
                    // overwritten by reflection before super restores it. If the lookup or write
                    // fails, the trace is printed and the saved position is used unchanged.
                    Field field = ViewPager.SavedState.class.getDeclaredField("position");
                    field.setAccessible(true);
                    int i = field.getInt(ss);
                    if (i != initPageIndex) {
                        field.set(ss, initPageIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onRestoreInstanceState(state);
    }


    @Override
    public void hookActionDown(MotionEvent ev) {
        notifyActionDown();
    }

    @Override
    public void hookActionUp(MotionEvent ev) {
        notifyActionUp();
    }


    protected void notifyActionDown() {
        //nothing to do in default
    }

    protected void notifyActionUp() {
        //nothing to do in default
    }

    public int getmInitPageIndex() {
        return initPageIndex;
    }

    public void setmInitPageIndex(int initPageIndex) {
        this.initPageIndex = initPageIndex;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The helper sees every event first, but its result is ignored, so the pager always
        // dispatches the event itself.
        rollHelper.isHandledEvent(event);
        return super.dispatchTouchEvent(event);
    }

}
