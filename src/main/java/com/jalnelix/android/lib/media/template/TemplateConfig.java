/*
 * Compile-time constants: the debug flag is off, plus the package name and the build type release.
 */
package com.jalnelix.android.lib.media.template;

public final class TemplateConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.jalnelix.android.lib.media.template";
  public static final String BUILD_TYPE = "release";
}
