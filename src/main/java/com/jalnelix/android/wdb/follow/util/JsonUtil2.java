/*
 * Thin fastjson wrappers that parse text into objects or lists and turn objects into JSON text or
 * a JSON value tree. Each method returns null instead of throwing, both for empty or null input
 * and for any exception, so a null result cannot tell bad input from a failed parse.
 */
package com.jalnelix.android.wdb.follow.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtil2 {
    /**
     * No instances; all members are static.
     */
    private JsonUtil2() {
    }

    public static final <T> T fromJson(String str, Class<T> tClass) {
        if (TextUtils.isEmpty(str) || tClass == null) {
            return null;
        }

        try {
            return JSON.parseObject(str, tClass);
        } catch (Exception e) {
            return null;
        }
    }

    public static final <T> T fromJson(String str, Type type) {
        if (TextUtils.isEmpty(str) || type == null) {
            return null;
        }

        try {
            return JSON.parseObject(str, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static final String toJson(Object src) {
        if (src != null) {
            try {
                return JSON.toJSONString(src);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns fastjson's object form (JSONObject, JSONArray or a plain value) rather than text.
     */
    public static final Object toJsonValue(Object src) {
        if (src != null) {
            try {
                return JSON.toJSON(src);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static final <T> List<T> fromJsonArray(String str, Class<T> tClass) {
        if (TextUtils.isEmpty(str) || tClass == null) {
            return null;
        }

        try {
            return JSON.parseArray(str, tClass);
        } catch (Exception e) {
            return null;

        }
    }


}
