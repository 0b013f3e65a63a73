package com.jalnelix.android.wdb.goods.widget.adwidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Indicator of a fused item's head pictures: one mark per fused page, the current one wider and
 * white; a tap on a mark turns the pager to that page.
 */
public class CredentialsViewPagerIndicatorInGoods extends LinearLayout {

    private GoodsAdvertiseViewPager.AdvertisePagerAdapter adapter;
    private ViewPager2 viewPager;

    public CredentialsViewPagerIndicatorInGoods(Context context) {
        this(context, null);
    }

    public CredentialsViewPagerIndicatorInGoods(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void bind(GoodsAdvertiseViewPager.AdvertisePagerAdapter adapter, ViewPager2 viewPager, String itemId) {
        this.adapter = adapter;
        this.viewPager = viewPager;
        updateIndicator(-1);
    }

    /** position -1 takes the pager's current page. */
    public void updateIndicator(int position) {
        removeAllViews();
        if (adapter == null || viewPager == null) {
            return;
        }
        int first = adapter.getNonFusionCount();
        int count = adapter.getFusionCount();
        int current = position < 0 ? viewPager.getCurrentItem() : position;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            final int page = first + i;
            boolean selected = page == current;
            View mark = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(3 * density);
            shape.setColor(selected ? Color.WHITE : Color.argb(0x80, 0xFF, 0xFF, 0xFF));
            mark.setBackground(shape);
            LayoutParams lp = new LayoutParams((int) ((selected ? 14 : 6) * density), (int) (6 * density));
            lp.leftMargin = lp.rightMargin = (int) (3 * density);
            mark.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                    updateIndicator(page);
                }
            });
            addView(mark, lp);
        }
    }
}
