/*
 * Turns a flat string map into a JSONObject, and offers lenient getters that read typed values
 * from a JSONObject. Values that look like a JSON object or array are parsed as JSON. The
 * conversion runs parseMap2JsonObject, then transMap, then parseMap2Json, which hands each value
 * to parse2JsonObj or parseListToJson. Every getter swallows exceptions and returns a fallback
 * when the input is null, the key is missing or conversion fails: an empty string, false, zero, a
 * given default, or a new empty array or object.
 */
package com.jalnelix.android.wdb.business.tool;

import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonUtil {
    /**
     * Shared logger, used only to report a key whose value could not be put into the result.
     */
    private final static Logger logger = LogUtil.getLogger();
    private JsonUtil() {}

    /**
     * Null or empty params give an empty JSONObject, because transMap returns null for them and
     * parseMap2Json treats null as empty.
     */
    public static JSONObject parseMap2JsonObject(Map<String, String> params) {
        return parseMap2Json(transMap(params));
    }

    private static JSONObject parseMap2Json(Map<String, ArrayList<String>> params) {
        JSONObject paramsWithJson = new JSONObject();
        if (params == null || params.size() == 0) return paramsWithJson;
        for (String key : params.keySet()) {
            List<String> paramArray = params.get(key);
            try {
                // A one-element list becomes a single value and a longer one becomes a JSONArray;
                // lists from transMap always hold one element. An empty value turns into null in
                // parse2JsonObj, and JSONObject.put with null removes the key, so {"a":"1","b":""}
                // ends up as {"a":"1"}.
                if (paramArray.size() == 1) {
                    paramsWithJson.put(key, parse2JsonObj(paramArray.get(0)));
                } else {
                    paramsWithJson.put(key, parseListToJson(paramArray));
                }
            } catch (Exception e) {
                logger.e("error occouing when calling parseMap2Json，"
                        + "key：[" + key + "] " + "value：[" + paramArray
                        .toString() + "]");
            }
        }
        return paramsWithJson;
    }

    /**
     * 将List<String> 转换成json的格式
     */
    private static JSONArray parseListToJson(List<String> strList) {
        JSONArray jstr = new JSONArray();
        if (strList == null || strList.size() == 0) return jstr;
        for (int i = 0; i < strList.size(); i++) {
            String s = strList.get(i);
            // Null or empty strings are skipped, so the array can be shorter than the list.
            if (!TextUtils.isEmpty(s)) {
                jstr.put(parse2JsonObj(s));
            }
        }
        return jstr;
    }

    /**
     * 将类型为Map<String, String>的数据装变成Map<String,ArrayList<String>>格式
     */
    private static Map<String, ArrayList<String>> transMap(Map<String, String> params) {
        Map<String, ArrayList<String>> p = null;
        if (params != null && params.size() != 0) {
            p = new HashMap<>();
            for (String key : params.keySet()) {
                String value = params.get(key);

                // Null is replaced by "" so later steps never see a null value.
                value = TextUtils.isEmpty(value) ? "" : value;
                if (p.keySet().contains(key)) {
                    p.get(key).add(value);
                } else {
                    ArrayList<String> arr = new ArrayList<>();
                    arr.add(value);
                    p.put(key, arr);
                }
            }
        }
        return p;
    }

    /**
     * 内容是JSON对象或数组时返回解析结果，否则返回原字符串
     */
    private static Object parse2JsonObj(String arg) {
        // Empty or null input yields null rather than a string.
        if (TextUtils.isEmpty(arg)) return null;
        Object v = arg;
        try {
            String trimmed = arg.trim();

            Object json = null;

            // Only text whose trimmed form opens with a brace or bracket is parsed; plain text
            // such as "abc" or "12" stays a string, so numbers are never turned into JSON numbers.
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                JSONTokener jsonParser = new JSONTokener(trimmed);
                // Malformed input such as "[1,2" makes nextValue throw, and the empty catch leaves
                // v as the original, untrimmed string.
                json = jsonParser.nextValue();
            }
            if (json != null) {
                v = json;
            }
        } catch (Exception e) {
        }
        return v;
    }

    public static String getJsonString(JSONObject json, String value) {
        String jValue = "";
        try {
            // A missing key and an explicit JSON null both give "", so callers never receive null.
            if (json != null && json.has(value) && !json.isNull(value)) {
                jValue = json.getString(value);
            }
        } catch (Exception e) {

        }
        return jValue;
    }

    public static boolean getJsonBoolean(JSONObject json, String value) {
        boolean jValue = false;
        try {
            // A value that cannot be read as a boolean throws inside the try and leaves the result
            // false.
            if (json != null && json.has(value)) {
                jValue = json.getBoolean(value);
            }
        } catch (Exception e) {

        }
        return jValue;
    }

    public static int getJsonInt(JSONObject json, String value, int defaultValue) {
        int jValue = defaultValue;
        try {
            // Returns defaultValue when the key is missing or its value cannot be read as an int.
            if (json != null && json.has(value)) {
                jValue = json.getInt(value);
            }
        } catch (Exception e) {

        }
        return jValue;
    }

    public static int getJsonInt(JSONObject json, String value) {
        int jValue = 0;
        try {
            // With a fixed fallback of 0, a stored 0 and a missing key give the same result.
            if (json != null && json.has(value)) {
                jValue = json.getInt(value);
            }
        } catch (Exception e) {

        }
        return jValue;
    }

    public static double getJsonDouble(JSONObject json, String value) {
        double jValue = 0;
        try {
            // Missing or unconvertible values give 0.
            if (json != null && json.has(value)) {
                jValue = json.getDouble(value);
            }
        } catch (Exception e) {

        }
        return jValue;
    }

    public static long getJsonLong(JSONObject json, String value) {
        long jValue = 0;
        try {
            if (json != null && json.has(value)) {
                jValue = json.getLong(value);
            }
        } catch (Exception e) {

        }
        return jValue;
    }

    public static JSONArray getJsonArray(JSONObject json, String value) {
        JSONArray jValue = new JSONArray();
        try {
            if (json != null && json.has(value)) {
                // If the value is not an array, the exception keeps the new empty array, so the
                // result is never null.
                jValue = json.getJSONArray(value);
            }
        } catch (Exception e) {

        }
        return jValue;
    }

    public static boolean isEmpty(JSONObject json, String value) {
        boolean isEmpty = false;
        try {
            if(json != null){
                // Yields true only when the key is present and its value is not JSON null; a null
                // json gives false.
                isEmpty = !json.isNull(value) && json.has(value);
            }
        } catch (Exception e) {

        }
        return isEmpty;
    }

    public static JSONObject getJsonObject(JSONObject json, String jsonObject) {
        JSONObject jValue = new JSONObject();
        try {
            if (json != null && json.has(jsonObject)) {
                // A value that is not an object leaves the new empty object in place, so the
                // result is never null.
                jValue = json.getJSONObject(jsonObject);
            }
        } catch (Exception e) {

        }
        return jValue;
    }
}
