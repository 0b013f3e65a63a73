package com.jalnelix.android.lib.client.cronet;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.jalnelix.android.lib.client.cronet";
  @Deprecated
  public static final String APPLICATION_ID = "com.jalnelix.android.lib.client.cronet";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "2.3.36";
  public static final String FLAVOR_SUFFIX = "";
}
