package com.jalnelix.android.wdb.talk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
final public class BuildConfig {
  final public static boolean DEBUG = Boolean.parseBoolean("false");
  final public static String APPLICATION_ID = "com.jalnelix.android.wdb.talk";
  final public static String BUILD_TYPE = "release";
}
