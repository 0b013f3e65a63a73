/*
 * Compile-time constants for a release, non-debug build of the search module.
 */
package com.jalnelix.android.wdb.search;

/**
 * Build constants of this module.
 */
public final class SearchBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnelix.android.wdb.search";
  public static final String BUILD_TYPE = "release";
}
