/*
 * Static helpers that wrap fastjson's JSON parse and serialize calls. Each public helper swallows
 * every exception, so callers get null, or for objectToMap a possibly partial map, instead of an
 * error. Null or empty input is short-circuited before fastjson is called. objectToMap goes
 * further and turns the converted JSON tree into plain Maps and Lists.
 */
package com.jalnelix.android.wdb.business.common.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// fastjson 转换类
public class FastJsonConverUtil {
    /**
     * Private so the utility cannot be instantiated.
     */
    private FastJsonConverUtil() {

    }

    /**
     * 将json格式的字符串转换为一个对象
     *
     * @param jsonString json格式字符串
     * @param cls        要转换的对象
     * @param <T>        <T>
     * @return
     */
    public static final <T> T JsonToObject(String jsonString, Class<T> cls) {
        T t = null;
        // Null comes back for an empty string, a null class or a parse failure alike, so callers
        // cannot tell these cases apart.
        if (!TextUtils.isEmpty(jsonString) && cls != null) {
            try {
                t = JSON.parseObject(jsonString, cls);
            } catch (Exception e) {
            }
        }
        return t;
    }

    /**
     * 将json格式的字符串转换为一个List<T>
     *
     * @param jsonString json格式的字符串
     * @param cls        泛型对象T
     * @param <T>
     * @return List<T>
     */
    public static final <T> List<T> JsonToArray(String jsonString,
                                                Class<T> cls) {
        List<T> list = null;
        if (!TextUtils.isEmpty(jsonString) && cls != null) {
            try {
                // The same null-on-failure rule applies to list parsing.
                list = JSON.parseArray(jsonString, cls);
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * 将Object对象转换为String
     *
     * @param object
     * @return
     */
    public static final String ObjectToJsonString(Object object) {
        String result = null;
        if (object != null) {
            try {
                result = JSON.toJSONString(object);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Object对象转换为Jsonobject
     *
     * @param object
     * @return
     */
    public static final Object ObjectToJson(Object object) {
        Object obj = null;
        if (object != null) {
            try {
                // toJSON may yield a JSONObject, a JSONArray or a plain value depending on the
                // input, hence the Object return type.
                obj = JSON.toJSON(object);
            } catch (Exception e) {

            }
        }
        return obj;
    }

    public static Map<String, Object> objectToMap(Object obj) {
        if (obj == null) {
            return null;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // If obj does not convert to a JSON object (for example a list), the cast throws, the
            // exception is caught and an empty map is returned.
            JSONObject jsonObject = (JSONObject) JSON.toJSON(obj);
            for (String key : jsonObject.keySet()) {
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    // Recurses so that nested objects also become maps.
                    map.put(key, objectToMap(value));
                } else if (value instanceof JSONArray) {
                    // Arrays are copied shallowly: for {"a":{"b":1},"c":[{"d":2}]} the result is
                    // a→{b=1} but c→ a list whose element is still a JSONObject.
                    JSONArray jsonArray = (JSONArray) value;
                    List<Object> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        list.add(jsonArray.get(i));
                    }
                    map.put(key, list);
                } else {
                    map.put(key, value);
                }
            }

        } catch (Exception e) {
            //ignored
        }
        // If an exception stops the loop part way, the map keeps the keys added before it.
        return map;


    }
}
