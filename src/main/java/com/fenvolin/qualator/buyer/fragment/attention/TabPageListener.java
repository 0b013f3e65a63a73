package com.fenvolin.qualator.buyer.fragment.attention;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the home page's tab strip styled on the selected tab.
 */
class TabPageListener implements ViewPager.OnPageChangeListener {
    private final HomeAttentionFragment page;

    TabPageListener(HomeAttentionFragment page) {
        this.page = page;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (page.tabStrip != null) {
            page.tabStrip.updateTabStyle(1, 0, position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
