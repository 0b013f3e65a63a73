package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager that can refuse swipes, under the name the home page uses.
 */
public class ForbidSlideViewPager extends com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager {

    public ForbidSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
