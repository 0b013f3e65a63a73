/*
 * Holds global string key constants used by the create-same feature.
 */
package com.jalnelix.android.lib.media.base;

/**
 * @description 创同款 全局KEY存放的地方
 */
final public class CreateSameKeys {
    final public static String CREATE_SAME_MT = "create_same_mt";

    final public static String CREATE_SAME_ID = "create_same_id";
}
