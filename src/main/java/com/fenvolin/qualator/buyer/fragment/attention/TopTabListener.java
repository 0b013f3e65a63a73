package com.fenvolin.qualator.buyer.fragment.attention;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the tab strip shown over the collapsed app bar styled on the selected tab.
 */
class TopTabListener implements ViewPager.OnPageChangeListener {
    private final HomeAttentionFragment page;

    TopTabListener(HomeAttentionFragment page) {
        this.page = page;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (page.topTabStrip != null) {
            page.topTabStrip.updateTabStyle(1, 0, position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
