package com.jalnelix.android.wdb.goods.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelix.android.wdb.business.ui.FlowLayout;

/**
 * Row of comment tags that wraps onto new lines, at most maxLines of them: the flow layout of the
 * business views.
 */
public class FloatLayout extends FlowLayout {
    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildHorizontalSpacing(int spacing) {
        setHorSpace(spacing);
    }

    public void setMaxLines(int maxLines) {
        setMaxLineNum(maxLines);
    }
}
