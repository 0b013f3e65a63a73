package com.fenvolin.lib.im;

public final class BuildConfig {
    public static final boolean IS_DEBUG = false;
    public static final String PACKAGE_NAME = "com.fenvolin.lib.im";
    public static final String BUILD_TYPE = "release";
}
