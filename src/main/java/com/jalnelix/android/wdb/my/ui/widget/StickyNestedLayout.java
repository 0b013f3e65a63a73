package com.jalnelix.android.wdb.my.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The followed list's body: its head (group section and notice), then the category tabs and their
 * pages, one under the other.
 */
public class StickyNestedLayout extends LinearLayout {

    public StickyNestedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
