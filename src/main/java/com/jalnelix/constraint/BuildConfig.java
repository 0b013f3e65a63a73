package com.jalnelix.constraint;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "com.jalnelix.constraint";

    public static final String BUILD_TYPE = "release";
}
