package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Flow layout of the goods tags: the business flow layout, with its horizontal spacing readable
 * as horizontalSpacing (the shrinking tag row estimates its rows with it).
 */
public class FlowLayout extends com.jalnelix.android.wdb.business.ui.FlowLayout {
    public int horizontalSpacing;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalSpacing = mHorSpace;
    }

    @Override
    public void setHorSpace(int horizontalSpacing) {
        super.setHorSpace(horizontalSpacing);
        this.horizontalSpacing = horizontalSpacing;
    }
}
