/*
 * Supplies an outline rectangle that extends the view's current bounds by a fixed offset on every
 * side.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * @description: 外框
 */
public class BubbleOutlineProvider extends ViewOutlineProvider {
    /**
     * 外框向外扩展的偏移量
     */
    private static final int VIEW_OUTLINE_OFFSET = 5;

    @Override
    public void getOutline(View view, Outline outline) {
        int measuredWidth = view.getWidth();
        int measuredHeight = view.getHeight();
        // For a 100 by 40 view the rectangle runs from (-5, -5) to (105, 45), reaching outside the
        // view.
        int outlineLeft = -VIEW_OUTLINE_OFFSET;
        int outlineTop = -VIEW_OUTLINE_OFFSET;
        int outlineRight = measuredWidth + VIEW_OUTLINE_OFFSET;
        int outlineBottom = measuredHeight + VIEW_OUTLINE_OFFSET;
        outline.setRect(outlineLeft, outlineTop, outlineRight, outlineBottom);
    }
}
