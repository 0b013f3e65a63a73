/*
 * Centers a button's text together with its left or right compound drawable by shrinking the text
 * area through right padding and shifting the canvas before the normal text drawing.
 */
package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatButton;
import android.util.AttributeSet;

public class DrawableCenterButton extends AppCompatButton {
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
        // Compound drawables come in left, top, right, bottom order; the left one wins and the
        // right one is only used when there is no left one.
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null && drawables.length > 0) {
            Drawable leftDrawable = drawables[DRAWABLE_LEFT_INDEX];
            Drawable rightDrawable = null;
            if (DRAWABLE_RIGHT_INDEX < drawables.length) {
                rightDrawable = drawables[DRAWABLE_RIGHT_INDEX];
            }
            float textWidth = getPaint().measureText(getText().toString());
            float drawablePadding = getCompoundDrawablePadding();
            if (leftDrawable != null) {
                int drawableWidth = leftDrawable.getIntrinsicWidth();
                if (drawableWidth != 0) {
                    // Example: width 200, text 80, icon 24 and padding 8 give a body of 112, a
                    // right padding of 88 and a shift of 44, so the body sits centered.
                    float bodyWidth = textWidth + drawableWidth + drawablePadding;
                    // Padding is only reset when it differs, since setPadding requests a new
                    // layout and redraw, and calling it on every draw would trigger redraw after
                    // redraw; it also zeroes the left, top and bottom padding.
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
