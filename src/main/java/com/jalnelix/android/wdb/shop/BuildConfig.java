package com.jalnelix.android.wdb.shop;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnelix.android.wdb.shop";
  public static final String BUILD_TYPE = "release";
}
