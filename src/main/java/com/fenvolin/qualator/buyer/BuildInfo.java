/*
 * Fixed facts about the release build as compile-time constants; callers inline them, so a change
 * needs recompiling its users.
 */
package com.fenvolin.qualator.buyer;

public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.fenvolin.qualator.buyer";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 7010300;
    public static final String VERSION_NAME = "7.1.3";

    public static final String BUILD_TAG = "";

    /**
     * These flags are strings rather than booleans, so compare them with equals.
     */
    public static final String ENABLE_HOTFIX = "false";

    public static final String ENV_NAME = "OnLine";

    public static final String ENABLE_FEATURE_FLAG = "true";
    public static final String DISABLE_FEATURE_FLAG = "false";
}
