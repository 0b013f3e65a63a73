/*
 * Compile-time constants: package name, debug switch off, release build type.
 */
package com.jalnelix.flutter.vd_video_player;

/**
 * 项目配置
 */
public final class PlayerConfig {
    public static final String PACKAGE_NAME = "com.jalnelix.flutter.vd_video_player";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
}
