/*
 * Static helpers convert between JSON text and objects through fastjson, with String as a
 * pass-through both ways: a String target returns the input text unchanged, and a String value is
 * returned as-is rather than quoted. Any exception while parsing or serialising is logged under
 * TAG and turned into a null result, so callers must treat null as failure.
 */
package com.jalnelix.android.wdb.route.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

/**
 * Json 工具类， fastjson实现
 */

public class RouteJsonUtil {

    public static final String TAG = "JsonUtil";

    private RouteJsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            if (clazz.equals(String.class)) {
                return (T) json;
            } else {
                return JSON.parseObject(json, clazz);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    public static <T> T fromJson(String json, TypeReference<?> reference) {
        try {
            // Only a reference whose type is exactly String passes through; a parameterised type
            // never equals String.class.
            if (reference.getType().equals(String.class)) {
                return (T) json;
            } else {
                return (T) JSON.parseObject(json, reference);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    public static <T> String toJson(T t) {
        try {
            if (t instanceof String) {
                return (String) t;
            } else {
                return JSON.toJSONString(t);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }
}
