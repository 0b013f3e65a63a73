/*
 * Evaluates a cubic Bezier curve for a property animation: the animator supplies the start and end
 * PointF values, and the two control points fixed at construction bend the path between them.
 * Every call writes into the same reused PointF, so the returned object is overwritten by the next
 * evaluation and must be copied if kept.
 */
package com.jalnelix.android.wdb.follow.view;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {
    private final PointF tempPoint = new PointF();
    private final PointF controlPoint1;
    private final PointF controlPoint2;

    public BezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
    }

    @Override
    public Object evaluate(float t, Object startValue, Object endValue) {
        return bezierPoint(t, (PointF) startValue, (PointF) endValue);
    }

    /**
     * Blends the four points with the Bernstein weights below; at t = 0.5 they are 0.125, 0.375,
     * 0.375 and 0.125, which sum to 1, so the end points are reached exactly at t = 0 and t = 1.
     */
    public PointF bezierPoint(float t, PointF startPoint, PointF endPoint) {
        final float f = 1 - t;
        final PointF point = tempPoint;
        float startm = f * f * f;
        float m1 = 3 * f * f * t;
        float m2 = 3 * f * t * t;
        float endm = t * t * t;

        point.x = startm * startPoint.x
                + m1 * controlPoint1.x
                + m2 * controlPoint2.x
                + endm * endPoint.x;
        point.y = startm * startPoint.y
                + m1 * controlPoint1.y
                + m2 * controlPoint2.y
                + endm * endPoint.y;
        return point;
    }
}
