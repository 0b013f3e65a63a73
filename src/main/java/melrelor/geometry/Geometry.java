/*
 * Static helpers that turn an axis-aligned RectF into an eight-float corner array ordered TL, TR,
 * BR, BL as x,y pairs, measure the two sides of such a four-corner array, and rebuild an
 * axis-aligned bounding box from any x,y array.
 */
package melrelor.geometry;

import android.graphics.RectF;

/**
 * desc : Geometry
 */
public class Geometry {
    public static float[] corners(RectF rect) {
        return new float[]{
                rect.left, rect.top,     // TL
                rect.right, rect.top,     // TR
                rect.right, rect.bottom, // BR
                rect.left, rect.bottom,    // BL
        };
    }

    /**
     * return side lengths of arbitrary rectangle
     */
    public static float[] sideLengths(float[] coordinates) {
        // Uses Euclidean distance, so the result holds even after the corners are rotated; for
        // corners of (0,0,4,3) it returns [4, 3].
        return new float[]{
                (float) Math.sqrt(Math.pow(coordinates[0] - coordinates[2], 2) + Math.pow(coordinates[1] - coordinates[3], 2)), // TL - TR; width
                (float) Math.sqrt(Math.pow(coordinates[2] - coordinates[4], 2) + Math.pow(coordinates[3] - coordinates[5], 2))  // TR - BR; height
        };
    }

    public static float[] center(RectF rect) {
        return new float[]{rect.centerX(), rect.centerY()};
    }

    public static RectF boundsOf(float[] coordinates) {
        // Edges start at inverted infinities so the first point replaces all four.
        final RectF rectF = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        for (int i = 1; i < coordinates.length; i+=2) {
            // Rounds to one decimal, for example 2.349 becomes 23.49, then 23, then 2.3.
            float x = Math.round(coordinates[i-1] *10.0f)/10.0f;
            float y = Math.round(coordinates[i] *10.0f)/10.0f;
            rectF.left = x < rectF.left ? x : rectF.left;
            rectF.top = y < rectF.top ? y : rectF.top;
            rectF.right = x > rectF.right ? x : rectF.right;
            rectF.bottom = y > rectF.bottom ? y : rectF.bottom;
        }
        // Orders the edges so left is at most right and top at most bottom; with no points it
        // swaps the infinite starting values.
        rectF.sort();
        return rectF;
    }
}
