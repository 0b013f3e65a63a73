package com.jalnelix.android.lib.sugar.api;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class SugarUtils {

    // No members; the private constructor prevents any instance.
    private SugarUtils() {
        // This utility class is not publicly instantiable.
    }

}
