package com.jalnelix.android.wdb.goods.widget.adwidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Page number of the goods head pictures, "current/total" counting from 1, on a dark rounded
 * background; the total is read from the pager's adapter when the pager is set.
 */
public class NumberViewPagerIndicatorInGoods extends TextView {

    private int total;

    public NumberViewPagerIndicatorInGoods(Context context) {
        this(context, null);
    }

    public NumberViewPagerIndicatorInGoods(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(12);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        setPadding((int) (8 * density), (int) (2 * density), (int) (8 * density), (int) (2 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(0x80, 0, 0, 0));
        background.setCornerRadius(10 * density);
        setBackground(background);
    }

    public void setViewPager(ViewPager2 viewPager) {
        RecyclerView.Adapter<?> adapter = viewPager == null ? null : viewPager.getAdapter();
        total = adapter == null ? 0 : adapter.getItemCount();
        setCurrentPosition(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    public void setCurrentPosition(int position) {
        setText((position + 1) + "/" + total);
    }
}
