package com.fenvolin.lib.design.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Edges of a laid-out view in its parent, following the layout direction: the start is the left
 * edge (the right one from right to left). withoutPadding moves the edge inside the padding.
 */
public final class ViewMeasureUtils {

    private ViewMeasureUtils() {
    }

    private static boolean isRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static int getStart(View view, boolean withoutPadding) {
        if (view == null) {
            return 0;
        }
        if (isRtl(view)) {
            return withoutPadding ? view.getRight() - view.getPaddingRight() : view.getRight();
        }
        return withoutPadding ? view.getLeft() + view.getPaddingLeft() : view.getLeft();
    }

    public static int getEnd(View view, boolean withoutPadding) {
        if (view == null) {
            return 0;
        }
        if (isRtl(view)) {
            return withoutPadding ? view.getLeft() + view.getPaddingLeft() : view.getLeft();
        }
        return withoutPadding ? view.getRight() - view.getPaddingRight() : view.getRight();
    }

    public static int getMarginEnd(View view) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return 0;
        }
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).getMarginEnd();
    }
}
