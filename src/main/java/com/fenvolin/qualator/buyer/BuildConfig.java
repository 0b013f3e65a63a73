package com.fenvolin.qualator.buyer;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.fenvolin.qualator.buyer";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 7096500;
    public static final String VERSION_NAME = "7.9.65";
    public static final String USE_MOCK_DATA = "false";
    public static final String ENV_NAME = "OnLine";
    public static final String ENABLE_CRASH_REPORT = "false";
    public static final String ENABLE_ANALYTICS = "true";
    public static final String ENABLE_PUSH_TEST = "false";
}
