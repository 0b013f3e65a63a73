/*
 * Holds compile-time build constants for this module (debug flag, application ID and build type)
 * that other code can read.
 */
package com.jalnelix.android.wdb.main;

public final class AppBuildConfig {
    /**
     * debug模式
     */
    public static final boolean DEBUG_MODE = false;

    /**
     * 应用ID<p> com.jalnelix.android.wdb.main
     */
    public static final String APPLICATION_ID = "com.jalnelix.android.wdb.main";

    /**
     * 编译类型<p> release
     */
    public static final String BUILD_TYPE = "release";

}
