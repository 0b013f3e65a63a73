/*
 * A ViewPager that links itself to a CircleViewPagerIndicatorInGood and can have user swiping
 * turned off.
 */
package com.fenvolin.qualator.buyer.goodsdetail.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class IndicatorViewPager extends ViewPager{
    private CircleViewPagerIndicatorInGood indicator;
    private boolean pagingEnabled = true;

    public IndicatorViewPager(Context context) {
        super(context);
    }

    public IndicatorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(CircleViewPagerIndicatorInGood indicator) {
        this.indicator = indicator;
        if(this.indicator != null) {
            // setOnPageChangeListener keeps a single listener, so this replaces any listener set
            // earlier in that slot.
            setOnPageChangeListener(indicator);
            this.indicator.setViewPager(this);
            this.indicator.requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While paging is disabled, both touch methods return false, so the pager never drags and
        // touches go to its children; setCurrentItem still changes pages.
        return this.pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }


    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
