/*
 * Holds constant build flags for the release build of this package.
 */
package com.jalnelix.android.lib.media.create;

public final class CreateBuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String PACKAGE_NAME = "com.jalnelix.android.lib.media.create";
}
