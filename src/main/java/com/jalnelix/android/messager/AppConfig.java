/*
 * Build constants: the application id, a release build type, and debugging off.
 */
package com.jalnelix.android.messager;

public final class AppConfig {
  public static final String applicationId = "com.jalnelix.android.messager";
  public static final String buildType = "release";
  public static final boolean debug = false;
}
