package com.jalnelix.android.wdb.search.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.fenvolin.lib.utils.DensityUtils;

/**
 * colorId goes straight to setColor (setStroke in the dashed variant), so it must be a resolved
 * ARGB color, not a resource id. The radius is in dp and rounds all corners: 4dp at density 2
 * gives 8px.
 */
public class DrawableFactory {
	public static Drawable createRoundDrawable(Context context, int colorId, float topLeftRadius) {
		int topLeftRadiusPx = DensityUtils.dip2px(context, topLeftRadius);
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(colorId);
		shape.setCornerRadius(topLeftRadiusPx);
		return shape;
	}

	public static Drawable createRoundDrawable(Context context, int colorId, int topLeftRadius) {
		int topLeftRadiusPx = DensityUtils.dip2px(context, topLeftRadius);
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(colorId);
		shape.setCornerRadius(topLeftRadiusPx);
		return shape;
	}

	public static Drawable createRoundDrawable(Context context, int colorId, int dashWidth, int dashGap) {
		int dashWidthPx = DensityUtils.dip2px(context, dashWidth);
		int dashGapPx = DensityUtils.dip2px(context, dashGap);
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.TRANSPARENT);
		shape.setStroke(DensityUtils.dip2px(context, 1), colorId, dashWidthPx, dashGapPx);
		return shape;
	}
}
