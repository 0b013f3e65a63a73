package com.jalnelix.android.wdb.talk.ui.view.indicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Makes a MagicIndicator follow a ViewPager.
 */
public class IndicatorBinder {

    public static void bind(MagicIndicator indicator, ViewPager pager) {
        com.jalnelix.android.wdb.homepage.widget.IndicatorBinder.bindMagicIndicator(indicator, pager);
    }
}
