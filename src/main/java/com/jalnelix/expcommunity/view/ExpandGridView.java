/*
 * A GridView subclass whose constructors and onMeasure all pass straight to GridView, so it
 * measures and lays out the same as a plain grid.
 */
package com.jalnelix.expcommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * expandGridview
 */
public class ExpandGridView extends GridView {

    public ExpandGridView(Context context) {
        super(context);
    }

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
