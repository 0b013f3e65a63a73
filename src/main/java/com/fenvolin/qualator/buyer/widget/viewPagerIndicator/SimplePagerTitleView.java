package com.fenvolin.qualator.buyer.widget.viewPagerIndicator;

import android.content.Context;

/**
 * A plain text tab title that switches colour when its page is selected.
 */
public class SimplePagerTitleView extends PagerTitleView {

    public SimplePagerTitleView(Context context) {
        super(context);
    }
}
