package melrelor.util;

/**
 * Text checks of the device info collector.
 */
public final class StringChecker {

    private StringChecker() {
    }

    /**
     * True when the text holds something other than white space.
     */
    public static boolean isValid(String text) {
        return text != null && text.trim().length() > 0;
    }
}
