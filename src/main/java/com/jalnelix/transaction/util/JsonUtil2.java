/*
 * Wraps fastjson parsing and serialization. Null or empty input and any thrown exception all yield
 * null instead of propagating, so every caller has to handle a null result.
 */
package com.jalnelix.transaction.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

public class JsonUtil2 {
    private JsonUtil2() {
    }

    public static final <T> T fromJson(String src, Class<T> valueType) {
        if (TextUtils.isEmpty(src) || valueType == null)
            return null;

        try {
            return JSON.parseObject(src, valueType);
        } catch (Exception e) {
        }

        return null;
    }

    public static final String toJson(Object src) {
        if (null == src)
            return null;

        try {
            return JSON.toJSONString(src);
        } catch (Exception e) {
        }

        return null;
    }

    public static final Object toJsonObject(Object src) {
        if (null == src)
            return null;

        Object object = null;

        try {
            // JSON.toJSON turns the object into fastjson's tree form, such as a JSONObject for a
            // bean, instead of a JSON string.
            object = JSON.toJSON(src);
        } catch (Exception e) {
        }

        return object;
    }
}
