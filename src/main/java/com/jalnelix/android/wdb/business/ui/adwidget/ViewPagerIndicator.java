package com.jalnelix.android.wdb.business.ui.adwidget;

import android.support.v4.view.ViewPager;

/**
 * Indicator that follows the pager. setIndicator registers it as the page listener and binds it to
 * the pager.
 */
public interface ViewPagerIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void requestLayout();
}
