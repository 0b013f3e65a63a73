package com.jalnelix.swipeback.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * The edge-swipe back indicator: a dark bulge growing out of the left edge with an arrow in it.
 * Its width follows {@link #updateSlideDistance(float)} up to the max slide length; once fully
 * out, {@link #isReadyToBack()} is true and releasing the finger goes back. The arrow turns from
 * a straight line into a "&lt;" as the bulge grows.
 */
public class SlideBackIconView extends View {

    private final Path bgPath = new Path();
    private final Path arrowPath = new Path();
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float backViewHeight;
    private float maxSlideLength;
    private float arrowSize;
    private float slideLength;

    public SlideBackIconView(Context context) {
        super(context);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(0xff000000);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setColor(0xffffffff);
        arrowPaint.setStrokeCap(Paint.Cap.ROUND);
        arrowPaint.setStrokeJoin(Paint.Join.ROUND);
        float density = context.getResources().getDisplayMetrics().density;
        arrowPaint.setStrokeWidth(2 * density);
        arrowSize = 5 * density;
        backViewHeight = 200 * density;
        maxSlideLength = 40 * density;
    }

    /** Height of the bulge, in px. */
    public void setBackViewHeight(float height) {
        backViewHeight = height;
        requestLayout();
    }

    public float getBackViewHeight() {
        return backViewHeight;
    }

    /** Half the height of the arrow, in px. */
    public void setArrowSize(float size) {
        arrowSize = size;
        invalidate();
    }

    /** The widest the bulge gets, in px. */
    public void setMaxSlideLength(float length) {
        maxSlideLength = length;
        requestLayout();
    }

    /** How far the finger has pulled (already scaled by the caller); clamped to 0..max. */
    public void updateSlideDistance(float distance) {
        slideLength = Math.max(0, Math.min(distance, maxSlideLength));
        invalidate();
    }

    /** Whether the bulge is fully out, so releasing should go back. */
    public boolean isReadyToBack() {
        return maxSlideLength > 0 && slideLength >= maxSlideLength;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) Math.ceil(maxSlideLength), widthMeasureSpec),
                resolveSize((int) Math.ceil(backViewHeight), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (slideLength <= 0) {
            return;
        }
        float h = backViewHeight;
        float w = slideLength;
        float progress = maxSlideLength <= 0 ? 1 : slideLength / maxSlideLength;

        // A smooth bulge: flat at the top and bottom, widest at the middle.
        bgPath.reset();
        bgPath.moveTo(0, 0);
        bgPath.cubicTo(0, h * 2 / 9, w, h / 3, w, h / 2);
        bgPath.cubicTo(w, h * 2 / 3, 0, h * 7 / 9, 0, h);
        bgPath.close();
        bgPaint.setAlpha((int) (0xB0 * Math.min(1f, progress + 0.2f)));
        canvas.drawPath(bgPath, bgPaint);

        float centerX = w * 0.4f + arrowSize * 0.25f;
        float centerY = h / 2;
        float bend = arrowSize * 0.6f * progress;
        arrowPath.reset();
        arrowPath.moveTo(centerX + bend / 2, centerY - arrowSize);
        arrowPath.lineTo(centerX - bend / 2, centerY);
        arrowPath.lineTo(centerX + bend / 2, centerY + arrowSize);
        arrowPaint.setAlpha((int) (0xFF * progress));
        canvas.drawPath(arrowPath, arrowPaint);
    }
}
