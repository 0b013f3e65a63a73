package com.jalnelix.flutter.buyer_base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalnelix.flutter.buyer_base";
  public static final String BUILD_TYPE = "release";
}
