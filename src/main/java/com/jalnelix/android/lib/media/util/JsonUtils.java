/*
 * Thin wrappers over fastjson's parsing and serialization that turn empty text, a null argument or
 * any thrown exception into a null return, so null stands for every failure case.
 */
package com.jalnelix.android.lib.media.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonUtils {
    public static final <T> T fromJson(String text, Class<T> clazz) {

        // TextUtils.isEmpty treats an empty string the same as null here.
        if (TextUtils.isEmpty(text) || clazz == null) {
            return null;
        }

        try {
            return JSON.parseObject(text, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static final String toJsonString(Object object) {
        if (object == null) {
            return null;
        }

        try {
            return JSON.toJSONString(object);
        } catch (Exception e) {
            return null;
        }
    }

    public static final Object toJsonValue(Object object) {
        if (object == null) {
            return null;
        }

        try {
            // Unlike toJsonString, this returns fastjson's object form, such as a JSONObject or
            // JSONArray, rather than text.
            return JSON.toJSON(object);
        } catch (Exception e) {
            return null;
        }
    }


    public static final <T> List<T> fromJsonList(String text, Class<T> clazz) {
        if (TextUtils.isEmpty(text) || clazz == null) {
            return null;
        }

        try {
            // Parses a JSON array into a list of the given element type, or returns null on
            // malformed input.
            return JSON.parseArray(text, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
