/*
 * Fixed build constants for the IM module: a release build with debugging off.
 */
package com.jalnelix.android.wdb.im;

public final class ImBuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String PACKAGE_NAME = "com.jalnelix.android.wdb.im";
}
