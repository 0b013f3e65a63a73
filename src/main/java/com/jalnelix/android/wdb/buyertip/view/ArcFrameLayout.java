/*
 * Clips every child to a shape whose bottom edge bows downward into an arc. onSizeChanged rebuilds
 * the shared clipPath as a rectangle that stops arcDepth above the bottom, and places the three
 * curve points. drawChild then adds a quadratic curve between the two lower corners of that
 * rectangle, pulled toward a control point at the full height, and clips the canvas to the path
 * before each child draws. Each constructor calls initPoints so the points exist before the first
 * size change.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.wdb.business.tool.AppUtil;

/**
 * 描述 ：边缘为弧形的Layout
 */
public class ArcFrameLayout extends FrameLayout {

    private PointF startPoint;
    private PointF endPoint;
    private PointF controlPoint;
    private Path clipPath = new Path();
    /**
     * Reads getContext() during field setup, which works because the super constructor has already
     * run. Example: h = 200 and arcDepth = 50 put the rectangle's bottom at 150 and the control
     * point at (w/2, 200), so the curve's lowest point is at 0.25·150 + 0.5·200 + 0.25·150 = 175.
     */
    private int arcDepth = AppUtil.DensityUtil.dip2px(getContext(), 25);

    public ArcFrameLayout(Context context) {
        super(context);
        initPoints();
    }

    public ArcFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPoints();
    }

    public ArcFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPoints();
    }

    private void initPoints() {
        startPoint = new PointF(0, 0);
        endPoint = new PointF(0, 0);
        controlPoint = new PointF(0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        clipPath.reset();

        clipPath.moveTo(0, 0);
        clipPath.addRect(0, 0, w, h - arcDepth, Path.Direction.CCW);

        startPoint.x = 0;
        startPoint.y = h - arcDepth;

        endPoint.x = w;
        endPoint.y = h - arcDepth;

        controlPoint.x = (w/2);
        controlPoint.y = h;

        // Redraws so the children pick up the clip built for the new size.
        invalidate();

    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        clipPath.moveTo(startPoint.x, startPoint.y);
        clipPath.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
        canvas.clipPath(clipPath);
        return super.drawChild(canvas, child, drawingTime);
    }

}
