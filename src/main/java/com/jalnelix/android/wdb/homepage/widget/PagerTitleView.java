package com.jalnelix.android.wdb.homepage.widget;

/**
 * A tab title of CommonNavigator. It is told when its tab is selected or left, and how far the
 * pager has moved towards or away from it while scrolling.
 */
public interface PagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
