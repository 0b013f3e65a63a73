package com.jalnelix.android.wdb.webview;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.jalnelix.android.wdb.webview";
  public static final String BUILD_TYPE = "release";
}
