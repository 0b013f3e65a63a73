package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelix.android.wdb.business.ui.CircleViewPagerIndicator;

/**
 * Page dots under the shop's recommended items: the circle indicator of the business views.
 */
public class GoodsViewPagerIndicator extends CircleViewPagerIndicator {
    public GoodsViewPagerIndicator(Context context) {
        super(context);
    }

    public GoodsViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
