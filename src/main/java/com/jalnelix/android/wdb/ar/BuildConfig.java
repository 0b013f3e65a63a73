package com.jalnelix.android.wdb.ar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnelix.android.wdb.ar";
  @Deprecated
  public static final String PACKAGE_NAME = "com.jalnelix.android.wdb.ar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
