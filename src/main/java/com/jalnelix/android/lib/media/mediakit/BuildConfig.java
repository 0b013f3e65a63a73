package com.jalnelix.android.lib.media.mediakit;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnelix.android.lib.media.mediakit";
  public static final String BUILD_TYPE = "release";
}
