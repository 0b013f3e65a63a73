package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelix.android.wdb.business.ui.adwidget.MyAutoPlayViewPager;

/**
 * The auto-playing banner pager of the home cards.
 */
public class HomeAutoPlayView extends MyAutoPlayViewPager {

    public HomeAutoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
