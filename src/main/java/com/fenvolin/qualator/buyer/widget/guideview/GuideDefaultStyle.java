package com.fenvolin.qualator.buyer.widget.guideview;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * The plain guide tip: a rounded white bubble below the target that says where to tap.
 */
public class GuideDefaultStyle implements GuideBuilder.Style {

    private static final String TEXT = "点这里看看你关注的内容";

    @Override
    public View getView(LayoutInflater inflater) {
        TextView tip = new TextView(inflater.getContext());
        float density = inflater.getContext().getResources().getDisplayMetrics().density;
        int padH = (int) (12 * density);
        int padV = (int) (8 * density);
        tip.setPadding(padH, padV, padH, padV);
        tip.setText(TEXT);
        tip.setTextColor(0xFF333333);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.WHITE);
        bubble.setCornerRadius(6 * density);
        tip.setBackground(bubble);
        return tip;
    }

    @Override
    public int getAnchor() {
        return GuideBuilder.ANCHOR_BELOW;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 8;
    }
}
