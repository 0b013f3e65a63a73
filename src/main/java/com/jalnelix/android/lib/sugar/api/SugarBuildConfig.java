/*
 * Build constants for the library: release build type, no flavor, version 1.0.0 with code 100, and
 * DEBUG off.
 */
package com.jalnelix.android.lib.sugar.api;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class SugarBuildConfig {
  /**
   * Boolean.parseBoolean(null) returns false, so DEBUG is false.
   */
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.jalnelix.android.lib.sugar.api";
  @Deprecated
  public static final String APPLICATION_ID = "com.jalnelix.android.lib.sugar.api";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.0.0";
}
