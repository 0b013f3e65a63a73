package melrelor.image;

import android.graphics.Point;

public class MathUtils2 {
    /**
     * Returns 0 when either side is 0, so lcm and calcScaledSize must handle that result.
     */
    public static int gcd(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        if (a < b) {
            int temp = a;
            a = b;
            b = temp;
        }
        int remainder = a % b;
        if (remainder == 0) {
            return b;
        }
        return gcd(b, remainder);
    }

    public static int lcm(int a, int b) {
        // For example, lcm(1920, 1080) = 1920 * 1080 / 120 = 17280.
        return (a == 0 || b == 0) ? 0 : (a * b) / gcd(a, b);
    }

    // Integer division: the quotient is truncated before Math.ceil is applied
    public static int alignTo(int value, int multiple) {
        if (multiple == 0) {
            return 0;
        }
        return ((int) Math.ceil((double) (value / multiple))) * multiple;
    }

    /**
     * Inputs already within the bounds, or any non-positive size or bound, are returned unchanged.
     */
    public static Point calcScaledSize(int width, int height, int maxWidth, int maxHeight) {
        Point point = new Point();
        if (maxWidth <= 0 || maxHeight <= 0 || width <= 0 || height <= 0 || (width <= maxWidth && height <= maxHeight)) {
            point.x = width;
            point.y = height;
        } else {
            // Reduces the size to its smallest whole aspect units, so the result keeps the exact
            // ratio whenever those units fit within the bounds.
            int lcm = lcm(width, height);
            int widthUnit = lcm / height;
            int heightUnit = lcm / width;
            // The scale is rounded down to an even number. For example, 1920x1080 into 1280x720
            // gives units 16 and 9, scale min(80, 80) = 80, and a result of 1280x720.
            int scale = alignTo(Math.min(maxWidth / widthUnit, maxHeight / heightUnit), 2);
            if (scale == 0) {
                // The aspect units do not fit, so scale proportionally to the nearest fitting size.
                double ratio = Math.min((double) maxWidth / width, (double) maxHeight / height);
                point.x = Math.max(1, (int) (width * ratio));
                point.y = Math.max(1, (int) (height * ratio));
            } else {
                point.x = widthUnit * scale;
                point.y = scale * heightUnit;
            }
        }
        return point;
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
