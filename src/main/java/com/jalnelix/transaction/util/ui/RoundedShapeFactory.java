/*
 * Builds a GradientDrawable filled with one solid color, and rounds its corners only when the
 * radius, given in dp, is positive, converting it to pixels for the screen density.
 */
package com.jalnelix.transaction.util.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.jalnelix.android.wdb.business.tool.AppUtil;

public class RoundedShapeFactory {
    public static GradientDrawable createRoundedDrawable(Context context, int solidColor, float radius) {
        GradientDrawable defaultGd = new GradientDrawable();
        defaultGd.setColor(solidColor);
        if (radius > 0.0F) {
            defaultGd.setCornerRadius(AppUtil.DensityUtil.dip2px(context, radius));
        }
        return defaultGd;
    }
}
