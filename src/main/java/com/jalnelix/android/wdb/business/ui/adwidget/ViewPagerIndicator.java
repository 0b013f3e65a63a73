/*
 * Page listener that a pager binds itself to and asks to relayout.
 */
package com.jalnelix.android.wdb.business.ui.adwidget;

import androidx.viewpager.widget.ViewPager;

public interface ViewPagerIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void requestLayout();
}
