package framework.util;

/**
 * Text of the selection order badge on a picked item.
 */
public final class CountFormatter {

    private CountFormatter() {
    }

    public static String format(int count) {
        return String.valueOf(count);
    }
}
