/*
 * Build-time constants that identify this release build of the application.
 */
package com.fenvolin.qualator.buyer;

public final class AppBuildConfig {
  public static final String APPLICATION_ID = "com.fenvolin.qualator.buyer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 7010500;
  public static final String VERSION_NAME = "7.1.5";
  public static final boolean IS_DEBUG = false;
  public static final String BUILD_BRANCH = "";
  /**
   * These flags are strings rather than booleans, so callers compare text such as "true" instead
   * of testing a boolean.
   */
  public static final String IS_SNAPSHOT = "false";
  public static final String ENVIRONMENT = "OnLine";
  public static final String ENABLE_DEBUG_TOOLS = "true";
  public static final String ENABLE_STRICT_MODE = "false";
}
