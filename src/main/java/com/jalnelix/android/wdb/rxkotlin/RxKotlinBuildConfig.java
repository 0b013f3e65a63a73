/*
 * Compile-time constants for a release, non-debug build of the rxkotlin module.
 */
package com.jalnelix.android.wdb.rxkotlin;

/**
 * Build constants of this module.
 */
public final class RxKotlinBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnelix.android.wdb.rxkotlin";
  public static final String BUILD_TYPE = "release";
}
