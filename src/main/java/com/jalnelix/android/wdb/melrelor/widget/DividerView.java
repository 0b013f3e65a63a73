/*
 * Draws a dashed line through the middle of the view, either horizontal or vertical. The
 * constructor reads gap, dash length, thickness, color and orientation from the view's attributes
 * into a single stroke Paint. onDraw then uses only that Paint and the current size.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.android.wdb.melrelor.R;

public class DividerView extends View {
    public static int HORIZONTAL = 0;
    public static int VERTICAL = 1;
    private int orientation;
    private Paint paint;

    public DividerView(Context context) {
        // Passes null attributes, so every value below falls back to its default.
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WDBLiveDividerView, 0, 0);

        int dashGap;
        int dashLength;
        int dashThickness;
        int color;

        try {
            // Defaults when an attribute is missing: a 5 px gap, a 5 px dash, 3 px thickness,
            // opaque black and HORIZONTAL.
            dashGap = a.getDimensionPixelSize(R.styleable.WDBLiveDividerView_wdb_live_dashGap, 5);
            dashLength = a.getDimensionPixelSize(R.styleable.WDBLiveDividerView_wdb_live_dashLength, 5);
            dashThickness = a.getDimensionPixelSize(R.styleable.WDBLiveDividerView_wdb_live_dashThickness, 3);
            color = a.getColor(R.styleable.WDBLiveDividerView_wdb_live_divider_line_color, 0xFF000000);
            orientation = a.getInt(R.styleable.WDBLiveDividerView_wdb_live_divider_orientation, HORIZONTAL);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dashThickness);
        // The intervals alternate dash and gap from phase 0, so with the defaults the line repeats
        // 5 px drawn and 5 px blank.
        paint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashGap}, 0));
    }

    /**
     * Changes the line color rather than a background, and invalidate redraws the line with it.
     */
    public void setBgColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any orientation other than HORIZONTAL draws vertically. For example, a view 12 px tall
        // gets its horizontal line at y = 6 across the full width.
        if (orientation == HORIZONTAL) {
            float center = getHeight() * .5f;
            canvas.drawLine(0, center, getWidth(), center, paint);
        } else {
            // vertical decoration
            float center = getWidth() * .5f;
            canvas.drawLine(center, 0, center, getHeight(), paint);
        }
    }
}
