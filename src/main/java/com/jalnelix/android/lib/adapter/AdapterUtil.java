/*
 * Holds no members, and its private constructor prevents any instance from being created.
 */
package com.jalnelix.android.lib.adapter;

public final class AdapterUtil {

    private AdapterUtil() {
    }

}
