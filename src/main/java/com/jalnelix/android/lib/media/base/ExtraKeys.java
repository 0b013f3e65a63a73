package com.jalnelix.android.lib.media.base;

/**
 * @description 外部传参key
 */
public class ExtraKeys {

    /**
     * 来源
     */
    public static final String FROM = "from";

}
