package com.jalnelix.android.lib.sybeza.data;

/**
 * 氚框培训变量常量
 *
 */
public class SybeZaConstance {

    /**
     * 版本号
     */
    public static final String VERSION = "0.3.0";
}
