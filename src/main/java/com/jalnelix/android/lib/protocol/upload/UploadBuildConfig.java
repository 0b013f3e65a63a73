/*
 * Fixed build constants for the upload library: a release build with debugging off, no flavor or
 * build tag, and a version code of -1 next to the version name.
 */
package com.jalnelix.android.lib.protocol.upload;

public final class UploadBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnelix.android.lib.protocol.upload";
  @Deprecated
  public static final String LEGACY_APPLICATION_ID = "com.jalnelix.android.lib.protocol.upload";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String BUILD_TAG = "";
  public static final String VERSION_NAME = "2.3.36";
}
