package com.jalnelix.android.wdb.goods.widget.adwidget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelix.android.wdb.business.ui.CircleViewPagerIndicator;

/**
 * Page dots of the goods head pictures: the circle indicator of the business views.
 */
public class CircleViewPagerIndicatorInGoods extends CircleViewPagerIndicator {
    public CircleViewPagerIndicatorInGoods(Context context) {
        super(context);
    }

    public CircleViewPagerIndicatorInGoods(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
