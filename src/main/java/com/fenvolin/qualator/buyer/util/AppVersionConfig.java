package com.fenvolin.qualator.buyer.util;

import com.fenvolin.qualator.buyer.BuildConfig;

/**
 * The app's version as the application reports it: the build's own.
 */
public final class AppVersionConfig {

    public static final String VERSION_NAME = BuildConfig.VERSION_NAME;
    public static final int VERSION_CODE = BuildConfig.VERSION_CODE;

    private AppVersionConfig() {
    }
}
