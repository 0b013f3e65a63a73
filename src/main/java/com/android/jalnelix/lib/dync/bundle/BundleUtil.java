/*
 * Cannot be instantiated; its only member is a private constructor.
 */
package com.android.jalnelix.lib.dync.bundle;

public final class BundleUtil {
    private BundleUtil() {

    }
}
