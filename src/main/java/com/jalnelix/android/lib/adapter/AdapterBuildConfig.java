/*
 * Fixed build constants for the adapter library, all declared as compile-time values that callers
 * can read without creating an instance; the release build type, the empty flavor and the version
 * name are set here.
 */
package com.jalnelix.android.lib.adapter;

/**
 * Build constants of the adapter library.
 */
public final class AdapterBuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.jalnelix.android.lib.adapter";
  @Deprecated
  public static final String legacyApplicationId = "com.jalnelix.android.lib.adapter";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = -1;
  public static final String buildVersionName = "";
  public static final String versionName = "2.3.23";
}
