package com.jalnelix.android.wdb.payment;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.jalnelix.android.wdb.payment";
  public static final String BUILD_TYPE = "release";
}
