/*
 * Holds fixed build constants for this library: a false debug flag, the library package name plus
 * a deprecated copy, the release build type, an empty flavor and extra tag, a version code and a
 * version name.
 */
package com.jalnelix.android.lib.protocol.thor;

public final class ThorBuildConfig {
    public static final boolean DEBUG = false;

    public static final String LIBRARY_PACKAGE_NAME = "com.jalnelix.android.lib.protocol.thor";

    @Deprecated
    public static final String LEGACY_PACKAGE_NAME = "com.jalnelix.android.lib.protocol.thor";

    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "2.3.23";
    public static final String EXTRA_TAG = "";
}
