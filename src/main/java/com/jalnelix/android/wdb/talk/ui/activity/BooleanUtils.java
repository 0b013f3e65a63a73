/*
 * Null-safe Boolean test in which null counts as false.
 */
package com.jalnelix.android.wdb.talk.ui.activity;

final class BooleanUtils {
    private BooleanUtils() {}

    static boolean isTrue(Boolean value) {
        return Boolean.TRUE.equals(value);
    }
}
