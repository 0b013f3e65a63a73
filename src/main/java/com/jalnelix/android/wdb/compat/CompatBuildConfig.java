/*
 * Fixed build constants for the compat module: application id, a release build type, and debug
 * switched off.
 */
package com.jalnelix.android.wdb.compat;

public final class CompatBuildConfig {
    public static final String APPLICATION_ID = "com.jalnelix.android.wdb.compat";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
