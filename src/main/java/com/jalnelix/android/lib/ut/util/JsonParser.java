package com.jalnelix.android.lib.ut.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

/**
 * JSON text to objects and back (fastjson); null instead of an exception for bad input.
 */
public final class JsonParser {

    private JsonParser() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json) || clazz == null) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        if (object == null) {
            return null;
        }
        try {
            return JSON.toJSONString(object);
        } catch (Exception e) {
            return null;
        }
    }
}
