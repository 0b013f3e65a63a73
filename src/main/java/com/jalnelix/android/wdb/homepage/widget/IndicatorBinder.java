/*
 * Forwards ViewPager page-change events to an indicator view so the indicator follows the pager.
 * Each bind call registers a new anonymous listener with addOnPageChangeListener. The
 * MagicIndicator variant relays scroll offsets, page selection and scroll-state changes. The
 * MarketIndicator variant relays only page selection. Binding the same pager twice adds a second
 * listener, so the indicator then gets every event twice.
 */
package com.jalnelix.android.wdb.homepage.widget;

import androidx.viewpager.widget.ViewPager;

import com.jalnelix.android.wdb.homepage.view.MarketIndicator;

/**
 * Indicator关联绑定Pager
 */

public class IndicatorBinder {
    /**
     * 兼容MagicIndicator的绑定
     */
    public static void bindMagicIndicator(final MagicIndicator indicator, ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                indicator.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * 兼容MarketIndicator的绑定
     */
    public static void bindMarketIndicator(final MarketIndicator indicator, ViewPager pager){
        // Scroll offsets and state changes are dropped here, so the MarketIndicator only changes
        // when a page is selected and does not follow a swipe.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
