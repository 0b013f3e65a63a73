package com.jalnelix.android.wdb.homepage.widget;

/**
 * A tab title that tells where its content (text or image) lies inside it, so an indicator can
 * follow the content rather than the whole tab.
 */
public interface MeasurablePagerItem extends PagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
