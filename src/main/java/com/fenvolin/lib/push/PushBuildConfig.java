/*
 * Compile-time constants for this library: package id, release build type, and debug off.
 */
package com.fenvolin.lib.push;

public final class PushBuildConfig {
  public static final String APPLICATION_ID = "com.fenvolin.lib.push";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
}
