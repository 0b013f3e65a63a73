/*
 * Draws an animated check mark. Each onDraw advances shared progress fields and ends with
 * invalidate(), so frames keep coming. A circle arc grows 5 percent a frame, then a short stroke
 * grows down and right, then a long stroke rises toward a point near the circle's upper right. No
 * field is ever reset, so the animation plays once per instance.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.android.wdb.my.R;

public class DrawHookView extends View {
    /**
     * Arc progress in percent. It keeps growing past 100, and both stroke phases start once it
     * reaches 100.
     */
    private int sweepProgress = 0;
    private Paint paint;
    private int strokeLength = 0;
    private int shortStrokeY = 0;
    private int tipAccumX = 0;
    private int tipAccumY = 0;
    private int tipY = 0;
    private int tipX = 0;
    private int centerX;
    private int radius;
    private int startX;
    private int endX;
    private int endY;
    private int currentX = 0;
    private int currentY = 0;

    public DrawHookView(Context context) {
        this(context, null);
    }

    public DrawHookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawHookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.wdb_my_arc_blue));
        paint.setStrokeWidth(6);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The vertical centre is also taken from the width, so the circle sits at (centerX,
        // centerX). The radius leaves 5 px for the 6 px stroke.
        centerX = getWidth() / 2;
        startX = centerX - getWidth() / 5;
        radius = getWidth() / 2 - 5;
        sweepProgress += 5;
        arcBounds.left = centerX - radius - 1;
        arcBounds.top = centerX - radius - 1;
        arcBounds.right = centerX + radius + 1;
        arcBounds.bottom = centerX + radius + 1;
        int offset = Math.round(radius / 30) * 5;
        // This term is sqrt(2) / 2 of the radius. With width 200, endX is 182 and endY is 48.
        endX = centerX + radius + offset - (radius - (int) (Math.sqrt(2) * radius / 2));
        endY = centerX - radius + offset + (radius - (int) (Math.sqrt(2) * radius / 2));
        canvas.drawArc(arcBounds, 235, sweepProgress * (-360) / 100, false, paint);
        if (sweepProgress >= 100) {
            // With width 200, the short stroke grows 5 px a frame from (60,100) while its length
            // is below 31. It stops at 35 after seven frames, with the corner at (94,135).
            if (strokeLength < radius / 3) {
                strokeLength = strokeLength + 5;
                shortStrokeY = shortStrokeY + 5;
                canvas.drawLine(startX, centerX, startX + strokeLength, (centerX + shortStrokeY), paint);
                if (strokeLength == radius / 3) {
                    strokeLength++;
                    shortStrokeY++;
                }
                currentX = startX + strokeLength - 1;
                currentY = (centerX + shortStrokeY);
            } else {
                canvas.drawLine(startX, centerX, currentX + 1, currentY, paint);
                // Each frame moves the tip a twentieth of the way from the corner toward the end
                // point, 4 px right and 4 px up at width 200. After 21 steps it stays at (178,51),
                // because the next y, 47, would pass endY (48).
                tipAccumX = tipAccumX + (endX - currentX) / 20;
                tipAccumY = tipAccumY - (currentY - endY) / 20;

                if ((currentY + tipAccumY) > endY) {
                    tipY = currentY + tipAccumY;
                    tipX = currentX + tipAccumX;
                }
                canvas.drawLine(currentX, currentY, tipX, tipY, paint);
            }
        }
        invalidate();
    }

    RectF arcBounds = new RectF();
}
