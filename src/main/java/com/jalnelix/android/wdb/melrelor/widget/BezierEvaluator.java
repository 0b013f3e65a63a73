/*
 * Maps an animation fraction to a point on a cubic Bézier curve from the start to the end value,
 * bent by two control points fixed at construction; evaluate casts both values to PointF and hands
 * them to interpolate.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {

    private PointF controlPoint1;
    private PointF controlPoint2;
    /**
     * Reused scratch point: every call returns this same instance, so a caller that keeps a result
     * sees it change on the next evaluation.
     */
    private PointF tempPoint = new PointF();

    @Override
    public Object evaluate(float time, Object startValue, Object endValue) {
        //分别获取起点和终点的坐标值
        PointF startPoint = (PointF) startValue;
        PointF endPoint = (PointF) endValue;

        return interpolate(time, startPoint, endPoint);
    }


    public BezierEvaluator(PointF control1, PointF control2) {
        this.controlPoint1 = control1;
        this.controlPoint2 = control2;
    }

    /**
     * 由三阶贝塞尔曲线简化得出
     */
    public PointF interpolate(float t, PointF startPoint, PointF endPoint) {
        float oneMinusT = 1.0f - t;

        // Cubic Bernstein weights: t=0 yields startPoint exactly, t=1 yields endPoint; at t=0.5
        // the weights are 0.125, 0.375, 0.375, 0.125.
        tempPoint.x = oneMinusT * oneMinusT * oneMinusT * startPoint.x
                + 3 * oneMinusT * oneMinusT * t * controlPoint1.x
                + 3 * oneMinusT * t * t * controlPoint2.x
                + t * t * t * endPoint.x;

        tempPoint.y = oneMinusT * oneMinusT * oneMinusT * startPoint.y
                + 3 * oneMinusT * oneMinusT * t * controlPoint1.y
                + 3 * oneMinusT * t * t * controlPoint2.y
                + t * t * t * endPoint.y;

        return tempPoint;
    }
}
