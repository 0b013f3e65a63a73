/*
 * Static 2D helpers over Android PointF, RectF and Rect: signed triangle area, point-to-line
 * distance and projection, fitting a rotated rectangle to a destination width, and remapping an
 * integer rect for quarter-turn image rotations. PointF overloads unpack the coordinates and
 * delegate to the double versions, and projectPoint either allocates the result or fills the
 * caller's PointF.
 */
package com.qualator.wdimage.imagelib.util;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class GeometryUtils {
    public static double triangleArea(PointF start, PointF end, PointF current) {
        return signedTriangleArea(start.x, start.y, end.x, end.y, current.x, current.y);
    }

    public static double pointToLineDistance(PointF point, PointF start, PointF end) {
        return pointToLineDistance(point.x, point.y, start.x, start.y, end.x, end.y);
    }

    /**
     * Divides the cross product of (start - point) and (end - point), which is twice the triangle
     * area, by the segment length. Example: point (0,1) with line (0,0)-(2,0) gives 2 / 2 = 1. If
     * start equals end the divisor is 0, so the double result is NaN or infinity.
     */
    public static double pointToLineDistance(double pointX, double pointY, double startX, double startY, double endX, double endY) {
        double dx = startX - endX;
        double dy = startY - endY;
        return Math.abs(((startX - pointX) * (endY - pointY) - (startY - pointY) * (endX - pointX)) / Math.sqrt(dx * dx + dy * dy));
    }

    public static PointF projectPoint(PointF point, PointF origin, PointF end) {
        return projectOntoLine(point.x, point.y, origin.x, origin.y, end.x, end.y, new PointF());
    }

    public static PointF projectPoint(PointF point, PointF origin, PointF end, PointF result) {
        return projectOntoLine(point.x, point.y, origin.x, origin.y, end.x, end.y, result);
    }

    /**
     * Projects onto the infinite line through origin and end, using a direction normalized to x =
     * 1, or (0,1) for a vertical line, with t as the step along it. Example: origin (0,0), end
     * (2,0), point (1,3) gives ty = 0, t = 2 / 2 = 1 and the result (1,0). If origin and end
     * coincide, the result is set to (0,0).
     */
    public static PointF projectOntoLine(double pointX, double pointY, double originX, double originY, double endX, double endY, PointF result) {
        double dx = endX - originX;
        double dy = endY - originY;
        double tx = 1.0d;
        double ty = 1.0d;
        if (dx != 0.0d) {
            ty = dy / dx;
        } else if (dy != 0.0d) {
            tx = dx / dy;
            ty = 1.0d;
        } else {
            result.set(0.0f, 0.0f);
            return result;
        }
        double t = (((pointY - originY) * dy) + ((pointX - originX) * dx)) / ((tx * dx) + (dy * ty));
        result.set((float) (originX + (tx * t)), (float) (originY + (ty * t)));
        return result;
    }

    /**
     * Scale that makes the rotated src's horizontal extent, |cos|*w + |sin|*h, equal dst's width.
     * Example: a 100x50 src with a 200-wide dst gives 2 unrotated and 4 at a quarter turn.
     */
    public static double getRotatedFitScale(RectF src, RectF dst, double rotateRadians) {
        float w = src.width();
        float h = src.height();
        return (dst.right - dst.left) / (Math.abs(Math.cos(rotateRadians) * ((double) w)) + Math.abs(Math.sin(rotateRadians) * ((double) h)));
    }

    /**
     * Fills four caller-supplied, non-null PointF with the corners of the scaled and rotated src.
     * Each corner touches one dst edge: index 0 the top, 1 the right, 2 the bottom and 3 the left.
     * The other coordinate is an offset from dst.left or dst.top.
     */
    public static PointF[] computeRotatedCorners(RectF src, RectF dst, double rotateRadians, PointF[] result) {
        float w = src.width();
        float h = src.height();
        double scale = getRotatedFitScale(src, dst, rotateRadians);
        double scaledHeight = ((double) h) * scale;
        float heightSin = (float) (Math.abs(Math.sin(rotateRadians)) * scaledHeight);
        float heightCos = (float) (scaledHeight * Math.abs(Math.cos(rotateRadians)));
        double scaledWidth = ((double) w) * scale;
        float widthSin = (float) (Math.abs(Math.sin(rotateRadians)) * scaledWidth);
        float widthCos = (float) (scaledWidth * Math.abs(Math.cos(rotateRadians)));
        result[0].y = dst.top;
        result[2].y = dst.bottom;
        result[1].x = dst.right;
        result[3].x = dst.left;
        // parity of the number of quarter turns
        int quarterParity = (int) (rotateRadians / Math.PI * 180.0d / 90.0d) & 1;
        // The int cast truncates toward zero, so 30 and -30 degrees both give parity 0 yet take
        // different branches, while 100 degrees gives parity 1. The branch decides whether the
        // height leg or the width leg lies next to dst's top-left.
        if (quarterParity == 0 && rotateRadians >= 0.0d || quarterParity == 1 && rotateRadians <= 0.0d) {
            result[0].x = dst.left + heightSin;
            result[1].y = dst.top + widthSin;
            result[2].x = dst.left + widthCos;
            result[3].y = dst.top + heightCos;
        } else {
            result[0].x = dst.left + widthCos;
            result[1].y = dst.top + heightCos;
            result[2].x = dst.left + heightSin;
            result[3].y = dst.top + widthSin;
        }
        return result;
    }

    /**
     * Rewrites r in place for a w x h image. degree is first normalized into 0..359, so -90 acts
     * as 270, and any angle other than 90, 180 or 270 leaves r unchanged. Example: w=100, h=50 and
     * r=(10,5,30,15) at 90 becomes (5,70,15,90).
     */
    public static void rotateRect(Rect r, int w, int h, int degree) {
        int normalizedDegree = degree % 360;
        if (normalizedDegree < 0) {
            normalizedDegree += 360;
        }
        int left = r.left;
        int right = r.right;
        int top = r.top;
        int bottom = r.bottom;
        if (normalizedDegree == 90) {
            r.left = top;
            r.top = w - right;
            r.right = bottom;
            r.bottom = w - left;
        } else if (normalizedDegree == 180) {
            r.left = w - right;
            r.top = h - bottom;
            r.right = w - left;
            r.bottom = h - top;
        } else if (normalizedDegree == 270) {
            r.left = h - bottom;
            r.top = left;
            r.right = h - top;
            r.bottom = right;
        }
    }

    /**
     * Half the cross product of (end - start) and (point - start); its sign tells which side of
     * the directed line the point is on. Example: (0,0), (2,0), (0,2) gives 2.
     */
    public static double signedTriangleArea(double startX, double startY, double endX, double endY, double pointX, double pointY) {
        return (((endX - startX) * (pointY - startY)) - ((pointX - startX) * (endY - startY))) / 2.0d;
    }

    /**
     * Treats tolerance as a band around zero for value. With tolerance = 0.5, 0.7 gives 1,
     * 0.3 gives 0 and -0.7 gives -1.
     */
    public static int compareWithTolerance(double value, double tolerance) {
        return (value > tolerance ? 1 : 0) - (value < (-tolerance) ? 1 : 0);
    }
}
