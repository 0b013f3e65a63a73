package com.jalnelix.android.wdb.business.common.span;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.jalnelix.android.wdb.business.tool.AppUtil;

/** Draws its text in the app's number face of the given style (Typeface.BOLD or NORMAL). */
public class WdStyleSpan extends MetricAffectingSpan {
    private final int style;

    public WdStyleSpan(int style) {
        this.style = style;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        Typeface typeface = AppUtil.getWDTypeface(style);
        paint.setTypeface(typeface);
        if (style == Typeface.BOLD && !typeface.isBold()) {
            paint.setFakeBoldText(true);
        }
    }
}
