package com.jalnelix.android.lib.media.base;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE = "com.jalnelix.android.lib.media.base";
  public static final String BUILD_TYPE = "release";
}
