package com.jalnelix.android.lib.protocol.download;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnelix.android.lib.protocol.download";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "2.3.23";
  public static final String FLAVOR_DIMENSION = "";
  @Deprecated
  public static final String APPLICATION_ID_LEGACY = "com.jalnelix.android.lib.protocol.download";
}
