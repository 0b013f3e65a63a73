/*
 * Draws a speech-bubble outline inside a FrameLayout: a rounded body inset by the padding, plus a
 * triangular arrow in the padding on one side. onSizeChanged fits rect inside the padding, places
 * arrowPoint on the edge for arrowDirection, and shifts it by triangleOffset. onDraw rebuilds the
 * path and calls the draw method for that direction, which adds the body and a triangle sized from
 * that side's padding. Only the top variant fills as well as strokes; init fixes the direction to
 * TOP.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalnelix.android.wdb.business.tool.AppUtil.DensityUtil;

/**
 * 以顶部小三角为例
 */
public class BubbleLayout extends FrameLayout {

    enum Direction {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * Body bounds, inset by the padding on all four sides.
     */
    private RectF rect;
    private Path path;
    private Paint fillPaint;
    private Paint borderPaint;
    private int cornerRadius;
    /**
     * Base center of the arrow on the body edge; while either coordinate is zero or negative,
     * onDraw draws nothing.
     */
    private Point arrowPoint;
    /**
     * Distance the arrow is shifted along its edge; init sets it to 20 dp.
     */
    private int triangleOffset;
    private Direction arrowDirection;

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        Color.parseColor("#333333");
        Color.parseColor("#999999");
        DensityUtil.dpToPx(context, 4);
        cornerRadius = DensityUtil.dpToPx(context, 10);
        arrowDirection = Direction.TOP;
        triangleOffset = DensityUtil.dpToPx(context, 20);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xffffffff);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(context, 1));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.parseColor("#333333"));
        fillPaint.setStyle(Paint.Style.FILL);

        path = new Path();
        rect = new RectF();
        arrowPoint = new Point();

        // FrameLayout skips onDraw by default, and clearing this flag makes onDraw run.
        setWillNotDraw(false);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until the first size change, arrowPoint is still (0, 0), so nothing is drawn.
        if (arrowPoint.x <= 0 || arrowPoint.y <= 0) {
            return;
        }

        // Each draw method adds to this one path, so it is cleared on every draw to keep shapes
        // from piling up.
        path.reset();
        switch (arrowDirection) {
            case LEFT:
                drawLeftArrow(canvas);
                break;
            case TOP:
                drawTopArrow(canvas);
                break;
            case RIGHT:
                drawRightArrow(canvas);
                break;
            case BOTTOM:
                drawBottomArrow(canvas);
                break;
        }
    }

    private void drawLeftArrow(Canvas canvas) {
        int paddingLeft = getPaddingLeft();
        // With no padding on the arrow side, the method returns before adding anything, so not
        // even the body is drawn.
        if (paddingLeft == 0) return;

        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
        path.moveTo(arrowPoint.x, arrowPoint.y - (paddingLeft / 2));
        path.lineTo(arrowPoint.x - (paddingLeft / 2), arrowPoint.y);
        path.lineTo(arrowPoint.x, arrowPoint.y + (paddingLeft / 2));
        path.close();

        canvas.drawPath(path, borderPaint);
    }

    private void drawTopArrow(Canvas canvas) {
        int paddingTop = getPaddingTop();
        if (paddingTop == 0) return;
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
        // Example: paddingTop 20 gives a triangle from (x+10, y) up to a tip at (x, y-10) and back
        // to (x-10, y), so the tip reaches halfway into the top padding.
        path.moveTo(arrowPoint.x + (paddingTop / 2), arrowPoint.y);
        path.lineTo(arrowPoint.x, arrowPoint.y - (paddingTop / 2));
        path.lineTo(arrowPoint.x - (paddingTop / 2), arrowPoint.y);
        path.close();
        canvas.drawPath(path, borderPaint);
        // The fill is drawn over the stroke on the same path, covering the stroke's inner half.
        canvas.drawPath(path, fillPaint);
    }

    private void drawRightArrow(Canvas canvas) {
        int paddingRight = getPaddingRight();
        if (paddingRight == 0) return;
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
        path.moveTo(arrowPoint.x, arrowPoint.y - (paddingRight / 2));
        path.lineTo(arrowPoint.x + (paddingRight / 2), arrowPoint.y);
        path.lineTo(arrowPoint.x, arrowPoint.y + (paddingRight / 2));
        path.close();

        canvas.drawPath(path, borderPaint);
    }

    private void drawBottomArrow(Canvas canvas) {
        int paddingBottom = getPaddingBottom();
        if (paddingBottom == 0) return;
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
        path.moveTo(arrowPoint.x + (paddingBottom / 2), arrowPoint.y);
        path.lineTo(arrowPoint.x, arrowPoint.y + (paddingBottom / 2));
        path.lineTo(arrowPoint.x - (paddingBottom / 2), arrowPoint.y);
        path.close();

        canvas.drawPath(path, borderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        rect.left = getPaddingLeft();
        rect.top = getPaddingTop();
        rect.right = w - getPaddingRight();
        rect.bottom = h - getPaddingBottom();

        switch (arrowDirection) {
            case LEFT:
                arrowPoint.x = getPaddingLeft();
                arrowPoint.y = h / 2;
                break;
            case TOP:
                // For TOP, x starts at the full width and applyTriangleOffset subtracts the
                // offset, so the arrow is placed from the right edge. Example: w = 300 and an
                // offset of 60 px give x = 240.
                arrowPoint.x = w ;
                arrowPoint.y = getPaddingTop();
                break;
            case RIGHT:
                arrowPoint.x = w - getPaddingRight();
                arrowPoint.y = h / 2;
                break;
            case BOTTOM:
                arrowPoint.x = w / 2;
                arrowPoint.y = h - getPaddingBottom();
                break;
        }

        // The edge point is recomputed on every size change, so the offset is applied fresh each
        // time.
        if (triangleOffset != 0) {
            applyTriangleOffset();
        }
    }

    /**
     * Shifts the current arrowPoint rather than the edge position, so repeated calls add up until
     * the next onSizeChanged starts again from the edge with only the latest value.
     */
    public void setTriangleOffset(int triangleOffset) {
        this.triangleOffset = triangleOffset;

        applyTriangleOffset();

        invalidate();
    }

    private void applyTriangleOffset() {
        // A positive offset moves the arrow down for LEFT and RIGHT, left for TOP, and right for
        // BOTTOM.
        switch (arrowDirection) {
            case LEFT:
            case RIGHT:
                arrowPoint.y += triangleOffset;
                break;
            case TOP:
                arrowPoint.x -= triangleOffset;
                break;
            case BOTTOM:
                arrowPoint.x += triangleOffset;
                break;
        }
    }

}
