/*
 * Holds constant build settings for this library: a release build type, debugging switched off,
 * its package name and its version name.
 */
package com.jalnelix.android.wdb.brirozo;

public final class BriroZoBuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.jalnelix.android.wdb.brirozo";
    public static final String VERSION_NAME = "7.9.65.0";

    public BriroZoBuildConfig() {
    }
}
