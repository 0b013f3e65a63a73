/*
 * Holds no members, and its private constructor prevents any instance from being created.
 */
package com.jalnelix.android.lib.adaptee;

public final class AdapteeUtil {

    private AdapteeUtil() {
    }
}
