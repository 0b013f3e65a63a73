package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tab marks of which the one of the selected page is shown selected.
 */
public class MarketIndicator extends LinearLayout {
    private int selectedIndex = -1;

    public MarketIndicator(Context context) {
        super(context);
    }

    public MarketIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPageSelected(int position) {
        selectedIndex = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == position);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
