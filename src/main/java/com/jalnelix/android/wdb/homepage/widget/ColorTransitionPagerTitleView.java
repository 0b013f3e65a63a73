package com.jalnelix.android.wdb.homepage.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Typeface;

/**
 * A text tab title whose colour moves between the normal and the selected colour as the pager
 * scrolls.
 */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {
    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    private final boolean boldSelected;

    public ColorTransitionPagerTitleView(Context context) {
        this(context, true);
    }

    /**
     * boldSelected: whether the selected title turns bold (the default), or keeps the normal face.
     */
    public ColorTransitionPagerTitleView(Context context, boolean boldSelected) {
        super(context);
        this.boldSelected = boldSelected;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        if (!boldSelected) {
            setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor((Integer) evaluator.evaluate(leavePercent, selectedColor, normalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor((Integer) evaluator.evaluate(enterPercent, normalColor, selectedColor));
    }
}
