/*
 * Lists the dynamic page engine kinds, each paired with the string key used in config, and turns a
 * key string back into its constant.
 */
package com.jalnelix.android.lib.vdynamic.config;

import android.text.TextUtils;

public enum DynamicType {
    Invalid("invalid"),
    Flutter("flutter"),
    VirtualView("virtualView"),
    Card("card"),
    FlutterDynamic("flutterDynamic"),
    Weex("weex");

    public String key;

    DynamicType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * 根据key获取type
     */
    public static DynamicType getTypeByKey(String key) {
        // A null or empty key yields Invalid before the switch runs, because switching on a null
        // String would throw.
        if (TextUtils.isEmpty(key)) {
            return DynamicType.Invalid;
        }
        DynamicType type = DynamicType.Invalid;
        // Matching is exact and case-sensitive, so "Weex" or "invalid" both fall to the default
        // and return Invalid.
        switch (key) {
            case "flutter":
                type = DynamicType.Flutter;
                break;
            case "virtualView":
                type = DynamicType.VirtualView;
                break;
            case "flutterDynamic":
                type = DynamicType.FlutterDynamic;
                break;
            case "card":
                type = DynamicType.Card;
                break;
            case "weex":
                type = DynamicType.Weex;
                break;
            default:
                break;
        }
        return type;
    }
}
