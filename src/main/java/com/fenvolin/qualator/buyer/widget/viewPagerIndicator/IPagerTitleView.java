package com.fenvolin.qualator.buyer.widget.viewPagerIndicator;

import android.text.TextPaint;
import android.view.View;

/**
 * A tab title: styled by the navigator as pages are selected and swiped.
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** The page of this title is being left; leavePercent goes from 0 to 1. */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** The page of this title is coming in; enterPercent goes from 0 to 1. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

    void setNormalColor(int color);

    void setSelectedColor(int color);

    void setTextSize(float size);

    TextPaint getPaint();

    void setText(CharSequence text);

    void setOnClickListener(View.OnClickListener listener);
}
