/*
 * Wraps fastjson calls so that null input or any thrown exception gives null rather than an
 * exception, and joins two JSON arrays of objects into one.
 */
package com.jalnelix.android.wdb.search.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class JsonUtil2 {
    private JsonUtil2() {
    }

    /**
     * An empty string or null class returns null without parsing, so null covers both bad and
     * absent input.
     */
    public static final <T> T parseObject(String js, Class<T> c) {
        if (TextUtils.isEmpty(js) || c == null) {
            return null;
        }
        try {
            return JSON.parseObject(js, c);
        } catch (Exception e) {
            return null;
        }
    }

    public static final String toJsonString(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return JSON.toJSONString(obj);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns fastjson's tree form (for example a JSONObject for a bean), not a string.
     */
    public static final Object toJsonObject(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return JSON.toJSON(obj);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 合并json数组
     */
    public static JSONArray mergeJsonArrays(JSONArray array1, JSONArray array2) {
        // Joins both arrays as text and parses it back: elements comma-separated, one comma
        // between the arrays only when the second is non-empty, then wrapped in brackets. E.g.
        // [{"a":1}] and [{"b":2}] give [{"a":1},{"b":2}]. A null array, an element that is not a
        // JSONObject (ClassCastException) or a failed parse returns null.
        StringBuffer resultStr = new StringBuffer();
        JSONArray array = new JSONArray();
        try {
            int array1Size = array1.size();
            for (int i = 0; i < array1Size; i++) {
                JSONObject obj = (JSONObject) array1.get(i);
                if (i == (array1Size - 1)) {
                    resultStr.append(obj.toString());
                } else {
                    resultStr.append(obj.toString());
                    resultStr.append(",");
                }
            }

            int array2Size = array2.size();
            if (array2Size > 0) {
                resultStr.append(",");
            }
            for (int j = 0; j < array2Size; j++) {
                JSONObject obj = (JSONObject) array2.get(j);
                if (j == (array2Size - 1)) {
                    resultStr.append(obj.toString());
                } else {
                    resultStr.append(obj.toString());
                    resultStr.append(",");
                }
            }

            resultStr.insert(0, "[").append("]");
            array = JSONArray.parseArray(resultStr.toString());
            return array;
        } catch (Exception e) {
            return null;
        }
    }
}
