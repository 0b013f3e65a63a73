package com.jalnelix.vap.android;

/**
 * Text checks of the vap layer.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /**
     * True for null, empty or only white space.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }
}
