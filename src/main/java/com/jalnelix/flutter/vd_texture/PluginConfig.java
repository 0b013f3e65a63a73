package com.jalnelix.flutter.vd_texture;

/**
 * 插件配置
 */
public final class PluginConfig {
    /**
     * 项目包名
     */
    public static final String PACKAGE_NAME = "com.jalnelix.flutter.vd_texture";
    /**
     * 是否调试模式
     */
    public static final boolean DEBUG = false;
    /**
     * 编译类型
     */
    public static final String BUILD_TYPE = "release";
}
