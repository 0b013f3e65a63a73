package com.jalnelix.flutter.buyer_message;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnelix.flutter.buyer_message";
  public static final String BUILD_TYPE = "release";
}
