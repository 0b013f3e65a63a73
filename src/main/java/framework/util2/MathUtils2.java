package framework.util2;

/**
 * Integer helpers of the frame sources.
 */
public final class MathUtils2 {

    private MathUtils2() {
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int gcd(int a, int b) {
        a = Math.abs(a);
        b = Math.abs(b);
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a;
    }

    public static int lcm(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        return Math.abs(a / gcd(a, b) * b);
    }

    /**
     * value rounded down to a multiple of alignment.
     */
    public static int align(int value, int alignment) {
        if (alignment <= 0) {
            return value;
        }
        return value / alignment * alignment;
    }
}
