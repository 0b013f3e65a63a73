package com.fenvolin.qualator.buyer.widget.viewPagerIndicator;

import android.content.Context;

/**
 * A tab title whose colour blends from normal to selected as its page is swiped in, and back as it is
 * swiped out.
 */
public class ColorTransitionTitleView extends SimplePagerTitleView {

    public ColorTransitionTitleView(Context context) {
        super(context);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor(blend(selectedColor, normalColor, leavePercent));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor(blend(normalColor, selectedColor, enterPercent));
    }

    /** The colour fraction of the way from start to end, channel by channel. */
    static int blend(int start, int end, float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        int a = (int) (((start >>> 24) & 0xFF) + (((end >>> 24) & 0xFF) - ((start >>> 24) & 0xFF)) * f);
        int r = (int) (((start >> 16) & 0xFF) + (((end >> 16) & 0xFF) - ((start >> 16) & 0xFF)) * f);
        int g = (int) (((start >> 8) & 0xFF) + (((end >> 8) & 0xFF) - ((start >> 8) & 0xFF)) * f);
        int b = (int) ((start & 0xFF) + ((end & 0xFF) - (start & 0xFF)) * f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
