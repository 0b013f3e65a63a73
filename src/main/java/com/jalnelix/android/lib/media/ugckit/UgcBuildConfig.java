/*
 * Holds constants for the ugckit library's release build: its package name, a false debug flag and
 * the build type name.
 */
package com.jalnelix.android.lib.media.ugckit;

public final class UgcBuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.jalnelix.android.lib.media.ugckit";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
}
