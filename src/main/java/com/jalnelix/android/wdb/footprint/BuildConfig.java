package com.jalnelix.android.wdb.footprint;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.jalnelix.android.wdb.footprint";
  public static final String BUILD_TYPE = "release";
}
