/*
 * Holds fixed build constants: a release build type, the package name, and debugging turned off.
 */
package com.jalnelix.android.wdb.push;

/**
 * Build-Properties
 */
public final class BuildInfo {

    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "com.jalnelix.android.wdb.push";
    public static final boolean DEBUG = false;

}
