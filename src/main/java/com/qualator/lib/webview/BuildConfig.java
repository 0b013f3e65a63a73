package com.qualator.lib.webview;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.qualator.lib.webview";
  public static final String BUILD_TYPE = "release";
}
