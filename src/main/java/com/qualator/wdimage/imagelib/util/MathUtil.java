package com.qualator.wdimage.imagelib.util;

import android.graphics.Rect;

/**
 * Small numeric helpers of the zoomable and region-decoding views.
 */
public class MathUtil {

    /**
     * 0 when value lies within epsilon of zero, else its sign (1 or -1).
     */
    public static int compare(double value, double epsilon) {
        if (Math.abs(value) < epsilon) {
            return 0;
        }
        return value > 0 ? 1 : -1;
    }

    /**
     * Maps a rect given in the coordinates of the image as shown (rotated by degree clockwise, of
     * size rotatedWidth x rotatedHeight) back to the coordinates of the stored image, in place.
     */
    public static void rotateRect(Rect rect, int rotatedWidth, int rotatedHeight, int degree) {
        int left = rect.left, top = rect.top, right = rect.right, bottom = rect.bottom;
        switch (((degree % 360) + 360) % 360) {
            case 90:
                rect.set(top, rotatedWidth - right, bottom, rotatedWidth - left);
                break;
            case 180:
                rect.set(rotatedWidth - right, rotatedHeight - bottom, rotatedWidth - left, rotatedHeight - top);
                break;
            case 270:
                rect.set(rotatedHeight - bottom, left, rotatedHeight - top, right);
                break;
            default:
                break;
        }
    }
}
