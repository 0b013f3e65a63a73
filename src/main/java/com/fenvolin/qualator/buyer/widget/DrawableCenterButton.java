/*
 * A Button that draws its left compound drawable, or its right one when there is no left one,
 * together with its text as one centred block. It does this by shifting the canvas before the
 * normal drawing.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 使图标和文字居中显示的Button
 */
public class DrawableCenterButton extends Button {

    private static final int DRAWABLE_LEFT_INDEX = 0;
    private static final int DRAWABLE_RIGHT_INDEX = 2;

    public DrawableCenterButton(Context context) {
        super(context);
    }

    public DrawableCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        // The array holds left, top, right and bottom entries; only left and right are used.
        if (drawables != null && drawables.length > 0) {

            Drawable leftDrawable = drawables[DRAWABLE_LEFT_INDEX];
            Drawable rightDrawable = null;
            if (DRAWABLE_RIGHT_INDEX < drawables.length) {
                rightDrawable = drawables[DRAWABLE_RIGHT_INDEX];
            }
            float textWidth = getPaint().measureText(getText().toString());
            int drawablePadding = getCompoundDrawablePadding();
            if (leftDrawable != null) {
                int drawableWidth = leftDrawable.getIntrinsicWidth();
                if (drawableWidth != 0) {
                    // Example: width 200, text 60, icon 24 and drawable padding 8 give a 92 px
                    // block. The right padding becomes 108, which also clears left, top and bottom
                    // padding, and the canvas moves 54 px right. The comparison keeps the same
                    // padding, and with it a new layout, from being set on every draw.
                    float bodyWidth = textWidth + drawableWidth + drawablePadding;
                    if (Math.round(getWidth() - bodyWidth) != getPaddingRight()) {
                        setPadding(0, 0, Math.round(getWidth() - bodyWidth), 0);
                    }
                    canvas.translate((getWidth() - bodyWidth) / 2, 0);
                }
            } else if (rightDrawable != null) {
                int drawableWidth = rightDrawable.getIntrinsicWidth();
                if (drawableWidth != 0) {
                    float bodyWidth = textWidth + drawableWidth + drawablePadding;
                    if (Math.round(getWidth() - bodyWidth) != getPaddingRight()) {
                        setPadding(0, 0, Math.round(getWidth() - bodyWidth), 0);
                    }
                    canvas.translate((getWidth() - bodyWidth) / 2, 0);
                }
            }
        }
        super.onDraw(canvas);
    }
}
