package com.jalnelix.android.wdb.shop.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/** The shop detail page's tab row over its pager: a material TabLayout whose tabs carry custom views. */
public class ShopTabLayout extends TabLayout {

    public ShopTabLayout(Context context) {
        super(context);
    }

    public ShopTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
