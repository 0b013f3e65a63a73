/*
 * Horizontal strip that fills its single LinearLayout child with views from an ItemAdapter, at
 * most nine, creating each view anew.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.adapter.ItemAdapter;

/**
 * 可横向滑动的ScrollView
 */
public class WDHorizontalScrollView extends HorizontalScrollView {
    private static final int MAX_COUNT = 9;
    private LinearLayout container;
    private ItemAdapter adapter;
    public WDHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    /**
     * The layout must already hold a LinearLayout as its first child. With an adapter count of 15,
     * the strip shows 9.
     */
    public void setAdapter(ItemAdapter adapter) {
        this.adapter = adapter;
        container = (LinearLayout) getChildAt(0);
        populate(Math.min(adapter.getCount(), MAX_COUNT));
    }
    /**
     * Removes all earlier views and asks the adapter for fresh ones with a null convertView, so no
     * view is reused. itemCount is capped only in setAdapter, not here, and the adapter must be
     * set first.
     */
    public void populate(int itemCount) {
        container = (LinearLayout) getChildAt(0);
        container.removeAllViews();
        int index = 0;//current index
        while (index < itemCount) {
            View convertView = adapter.getView(index, null, container);
            container.addView(convertView);
            index++;
        }
    }
}
