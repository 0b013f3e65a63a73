/*
 * Fixed compile-time constants describing this library's release build; DEBUG is false, and the
 * flavor and channel strings are empty.
 */
package com.jalnelix.android.lib.protocol.thor.extension;

/**
 * Build constants of this library.
 */
public final class ThorBuildConfig {

    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE = "com.jalnelix.android.lib.protocol.thor.extension";
    /**
     * Holds the same value as LIBRARY_PACKAGE, which can be read in its place.
     */
    @Deprecated
    public static final String PACKAGE_NAME = "com.jalnelix.android.lib.protocol.thor.extension";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String CHANNEL = "";
    public static final String VERSION_NAME = "2.3.23";

}
