package com.jalnelix.android.lib.adapter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.jalnelix.android.lib.adapter";
  /**
   * @deprecated Same value as LIBRARY_PACKAGE_NAME.
   */
  @Deprecated
  public static final String LEGACY_PACKAGE_NAME = "com.jalnelix.android.lib.adapter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "2.3.36";
  public static final String FLAVOR_SUFFIX = "";
}
