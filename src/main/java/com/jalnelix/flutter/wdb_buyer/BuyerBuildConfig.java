/*
 * Compile-time constants for a non-debug release build of this package, with channel and variant
 * set to Unknown.
 */
package com.jalnelix.flutter.wdb_buyer;

public final class BuyerBuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.jalnelix.flutter.wdb_buyer";
    public static final String CHANNEL_NAME = "Unknown";
    public static final String BUILD_VARIANT = "Unknown";
    public static final String BUILD_TYPE = "release";
 }
