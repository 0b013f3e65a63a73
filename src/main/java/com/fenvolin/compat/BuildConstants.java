package com.fenvolin.compat;

/**
 * Compile-time flags: debug off, release build type, and the package name.
 */
public final class BuildConstants {
	public static final boolean DEBUG = false;
	
	public static final String BUILD_TYPE = "release";
	
	public static final String PACKAGE_NAME = "com.fenvolin.compat";
}
