package com.jalnelix.android.wdb.homepage.widget;

import android.graphics.Rect;

import java.util.List;

/**
 * The mark under the selected tab of CommonNavigator. It gets the bounds of every tab and of each
 * tab's content, then follows the pager.
 */
public interface PagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<Rect> tabBounds, List<Rect> contentBounds);
}
