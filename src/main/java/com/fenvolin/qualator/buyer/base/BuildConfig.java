package com.fenvolin.qualator.buyer.base;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.fenvolin.qualator.buyer.base";
  @Deprecated
  public static final String LIBRARY_PACKAGE_NAME_DEPRECATED = "com.fenvolin.qualator.buyer.base";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
