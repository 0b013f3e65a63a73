package com.jalnelix.lib.buyer_debug;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnelix.lib.buyer_debug";
  public static final String BUILD_TYPE = "release";
}
