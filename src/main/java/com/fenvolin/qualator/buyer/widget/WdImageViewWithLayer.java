/*
 * Extends WdImageView to paint a rounded rectangle on top of its normal drawing. Color, corner
 * radius, width and height come from the WdImageViewWithLayer styleable at construction. The
 * rectangle is anchored at the view's top-left corner and sized by those attributes, not by the
 * view's own size. It is skipped when either dimension is zero.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.fenvolin.qualator.buyer.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class WdImageViewWithLayer extends WdImageView {
    private int cornerRadius = 0;//圆角半径
    /**
     * Pixel sizes of the overlay come from attributes 2 and 3; zero, the default, turns the
     * overlay off.
     */
    private float width = 0;
    private float height = 0;

    private Paint paint = new Paint();
    private RectF rect = new RectF();
    private int color;

    public WdImageViewWithLayer(@NonNull Context context) {
        this(context, null);
    }

    public WdImageViewWithLayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WdImageViewWithLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WdImageViewWithLayer, defStyle, 0);
        // A missing color attribute yields a fully transparent paint, so the overlay stays
        // invisible unless a color is given.
        color = ta.getColor(0, Color.parseColor("#00000000"));
        cornerRadius = ta.getDimensionPixelSize(1, 0);
        width = ta.getDimensionPixelSize(2, 0);
        height = ta.getDimensionPixelSize(3, 0);
        initPaint();
        initRect();
    }

    private void initRect() {
        rect.top = 0;
        rect.left = 0;
        rect.right = width;
        rect.bottom = height;
    }

    private void initPaint() {
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base view draws first, so the rectangle lands over its content.
        super.onDraw(canvas);
        if (width > 0 && height > 0) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
    }

}
