package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnelix.android.wdb.business.ui.adwidget.ViewPagerIndicator;

/**
 * Shows the pager's page as "current/total", the current page counted from 1.
 */
public class GoodsNumberViewPagerIndicator extends AppCompatTextView implements ViewPagerIndicator {
    private int count;

    public GoodsNumberViewPagerIndicator(Context context) {
        super(context);
    }

    public GoodsNumberViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager view) {
        PagerAdapter adapter = view == null ? null : view.getAdapter();
        count = adapter == null ? 0 : adapter.getCount();
        showPage(view == null ? 0 : view.getCurrentItem());
    }

    private void showPage(int position) {
        setText(count == 0 ? "" : (position % count + 1) + "/" + count);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
