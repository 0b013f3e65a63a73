/*
 * Reads a nullable Integer flag as on only when it equals 1; null is off.
 */
package com.jalnelix.transaction.util;

public final class FlagUtil {

    public static final int ENABLED = 1;

    private FlagUtil() {
    }

    public static boolean isEnabled(Integer value) {
        return value != null && ENABLED == value;
    }

}
