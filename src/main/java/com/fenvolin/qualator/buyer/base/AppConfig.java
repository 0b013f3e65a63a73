/*
 * Build-time constants for a release build with debug output turned off.
 */
package com.fenvolin.qualator.buyer.base;

public final class AppConfig {

    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "com.fenvolin.qualator.buyer.base";

    public static final String BUILD_TYPE = "release";
}
