package com.fenvolin.qualator.buyer.widget.adwidget;

import androidx.viewpager.widget.ViewPager;

/**
 * An indicator that follows a ViewPager's pages.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager viewPager);

    default void setPager(ViewPager viewPager) {
        setViewPager(viewPager);
    }

    /** Indicators are views: a new page count needs a new layout. */
    void requestLayout();
}
