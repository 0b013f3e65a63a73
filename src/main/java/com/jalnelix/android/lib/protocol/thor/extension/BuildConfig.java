package com.jalnelix.android.lib.protocol.thor.extension;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    /**
     * @deprecated Use {@link #LIBRARY_PACKAGE_NAME} instead
     */
    @Deprecated
    public static final String APPLICATION_ID = "com.jalnelix.android.lib.protocol.thor.extension";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    public static final String LIBRARY_PACKAGE_NAME = "com.jalnelix.android.lib.protocol.thor.extension";
    public static final String SDK_V = "2.3.36";
}
