package melrelor.util;

/**
 * Text of the selection order badge on a chosen item.
 */
public final class NumberFormatUtils {

    private NumberFormatUtils() {
    }

    public static String format(int number) {
        return String.valueOf(number);
    }
}
