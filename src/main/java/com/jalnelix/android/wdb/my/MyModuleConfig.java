/*
 * Build constants for this module: its package name, the release build type, and debug turned off.
 */
package com.jalnelix.android.wdb.my;

public final class MyModuleConfig {

    /**
     * 应用ID
     */
    public static final String PACKAGE_NAME = "com.jalnelix.android.wdb.my";

    /**
     * 打包类型
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 是否Debug模式
     */
    public static final boolean DEBUG_ENABLED = false;
}
