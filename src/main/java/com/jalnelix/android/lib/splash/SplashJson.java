package com.jalnelix.android.lib.splash;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

/**
 * The JSON form the splash result is stored in.
 */
final class SplashJson {
    private SplashJson() {
    }

    static String toJson(Object value) {
        return value == null ? null : JSON.toJSONString(value);
    }

    /**
     * Null for empty text.
     */
    static <T> T fromJson(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, type);
    }
}
