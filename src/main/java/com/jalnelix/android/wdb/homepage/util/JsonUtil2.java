/*
 * fastjson helpers that turn failures into null instead of throwing. The three conversion methods
 * wrap JSON.parseObject, JSON.toJSONString and JSON.toJSON; they return null for null or empty
 * input and for any exception. mergeJsonArrays concatenates two arrays of JSON objects by joining
 * their text and parsing the result again.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class JsonUtil2 {
    /**
     * Private so the class is used only through its static methods.
     */
    private JsonUtil2() {

    }

    /**
     * A null class or a null or empty string gives null without calling the parser.
     */
    public static final <T> T fromJson(String jsonStr, Class<T> clazz) {
        if (!TextUtils.isEmpty(jsonStr) && clazz != null) {
            try {
                return JSON.parseObject(jsonStr, clazz);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static final String toJsonString(Object value) {
        if (value != null) {
            try {
                return JSON.toJSONString(value);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static final Object toJsonObject(Object value) {
        if (value != null) {
            try {
                return JSON.toJSON(value);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Joins the elements' text with commas, wraps it in brackets and reparses it. For [{"a":1}]
     * and [{"b":2}] this builds "[{"a":1},{"b":2}]". A null array or an element that is not a
     * JSONObject throws inside the try and gives null.
     */
    public static JSONArray mergeJsonArrays(JSONArray array1, JSONArray array2) {
        StringBuffer ss = new StringBuffer();
        JSONArray json = new JSONArray();
        try {
            int len = array1.size();

            for (int i = 0; i < len; i++) {
                JSONObject js = (JSONObject) array1.get(i);
                if (i == len - 1) {
                    ss.append(js.toString());
                } else {
                    ss.append(js.toString()).append(",");
                }
            }

            len = array2.size();
            // The separating comma is added only when the second array has elements.
            if (len > 0) {
                ss.append(",");
            }
            for (int i = 0; i < len; i++) {
                JSONObject js = (JSONObject) array2.get(i);
                if (i == len - 1) {
                    ss.append(js.toString());
                } else {
                    ss.append(js.toString()).append(",");
                }
            }

            String s = ss.insert(0, "[").append("]").toString();

            json = JSONArray.parseArray(s);
        } catch (Exception e) {
            return null;
        }

        return json;
    }
}
