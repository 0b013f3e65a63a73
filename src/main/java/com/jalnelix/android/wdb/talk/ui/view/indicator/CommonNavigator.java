package com.jalnelix.android.wdb.talk.ui.view.indicator;

import android.content.Context;

/**
 * The homepage tab navigator, with the paddings the emotion panel sets around its tab row.
 */
public class CommonNavigator extends com.jalnelix.android.wdb.homepage.widget.CommonNavigator {

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setLeftPadding(int padding) {
        setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setTopPadding(int padding) {
        setPadding(getPaddingLeft(), padding, getPaddingRight(), getPaddingBottom());
    }

    public void setBottomPadding(int padding) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), padding);
    }
}
