package com.fenvolin.qualator.buyer.activity;

import androidx.viewpager.widget.ViewPager;

/**
 * The massage pager turned to a page: the tab of that page is checked.
 */
final class MassagePageListener extends ViewPager.SimpleOnPageChangeListener {
    private final MassageActivity page;

    MassagePageListener(MassageActivity page) {
        this.page = page;
    }

    @Override
    public void onPageSelected(int position) {
        page.rgMessage.check(page.tabIds[position]);
    }
}
