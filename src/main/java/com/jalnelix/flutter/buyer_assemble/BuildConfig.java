package com.jalnelix.flutter.buyer_assemble;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.jalnelix.flutter.buyer_assemble";
  public static final String BUILD_TYPE = "release";
}
