/*
 * Converts between RectF bounds and flat x,y coordinate arrays. corners lists the four corners
 * clockwise from top-left, edgeLengths measures the first two edges of such a list, and toRect
 * rebuilds an axis-aligned bounding box from any list of points.
 */
package framework.graphics;

import android.graphics.RectF;

public class RectUtils {

    public static float[] corners(RectF r) {
        return new float[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
    }

    /**
     * Returns the distances corner0→corner1 and corner1→corner2, so for a corners() array these
     * are the width and the height; the array needs at least six values.
     */
    public static float[] edgeLengths(float[] corners) {
        return new float[]{
                (float) Math.sqrt(Math.pow(corners[0] - corners[2], 2) + Math.pow(corners[1] - corners[3], 2)),
                (float) Math.sqrt(Math.pow(corners[2] - corners[4], 2) + Math.pow(corners[3] - corners[5], 2))
        };
    }

    public static float[] center(RectF r) {
        return new float[]{r.centerX(), r.centerY()};
    }

    public static RectF toRect(float[] coords) {
        RectF rect = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

        float x, y;
        // Values are read as (x,y) pairs and an odd trailing value is ignored; with no pairs the
        // rect stays infinite and sort() leaves it spanning -inf to +inf. For example {1.04, 2.06,
        // 3, 0.5} gives (1.0, 0.5, 3.0, 2.1).
        for (int i = 1; i < coords.length; i += 2) {
            // Round to one decimal place
            x = Math.round(coords[i - 1] * 10f) / 10f;
            y = Math.round(coords[i] * 10f) / 10f;
            rect.left = x < rect.left ? x : rect.left;
            rect.top = y < rect.top ? y : rect.top;
            rect.right = x > rect.right ? x : rect.right;
            rect.bottom = y > rect.bottom ? y : rect.bottom;
        }
        rect.sort();

        return rect;
    }
}
