package com.fenvolin.qualator.buyer.widget.viewPagerIndicator;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text tab title: the selected colour on its own page, the normal colour elsewhere.
 */
public class PagerTitleView extends TextView implements IPagerTitleView {

    protected int normalColor = 0xFF999999;
    protected int selectedColor = 0xFF333333;

    public PagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setTextColor(normalColor);
    }

    @Override
    public void setNormalColor(int color) {
        normalColor = color;
        if (!isSelected()) {
            setTextColor(color);
        }
    }

    @Override
    public void setSelectedColor(int color) {
        selectedColor = color;
        if (isSelected()) {
            setTextColor(color);
        }
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setSelected(true);
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setSelected(false);
        setTextColor(normalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }
}
