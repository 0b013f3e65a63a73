/*
 * Compile-time constants marking this package as a non-debug release build.
 */
package com.jalnelix.flutter.wdb_spine;

public final class SpineBuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.jalnelix.flutter.wdb_spine";
    public static final String BUILD_TYPE = "release";
 }
