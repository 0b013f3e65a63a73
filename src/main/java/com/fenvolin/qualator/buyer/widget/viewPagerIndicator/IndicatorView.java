package com.fenvolin.qualator.buyer.widget.viewPagerIndicator;

import java.util.List;

/**
 * What the navigator draws under its titles: it follows the pages and learns where the titles are.
 */
public interface IndicatorView {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onTabPositionsProvided(List<TabPosition> positions);
}
