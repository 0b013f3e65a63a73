package com.qualator.android.lib.navcpt;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.qualator.android.lib.navcpt";
    public static final String BUILD_TYPE = "release";
}
