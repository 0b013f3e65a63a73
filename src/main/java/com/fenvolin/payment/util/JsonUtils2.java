/*
 * Null-tolerant readers for org.json objects, plus a converter from a string map to a JSONObject.
 * Each getter checks that the object is non-null and has the key, then returns the typed value.
 * When the object or key is absent, or the read throws, it returns a fixed fallback instead: an
 * empty string, false, 0, an empty JSONArray or JSONObject, or the caller's default.
 * mapToJsonObject runs the map through toMultiValueMap and then multiMapToJsonObject. That step
 * passes each value through parseJsonValue, so strings holding JSON objects or arrays are nested
 * rather than quoted.
 */
package com.fenvolin.payment.util;

import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils2 {

    private static final Logger logger = Logger.getLogger("JsonUtils");

    /**
     * Unlike the other getters, this one also treats an explicit JSON null as absent and returns
     * "". A non-string value comes back in string form, because getString coerces it.
     */
    public static String getString(JSONObject json, String key) {
        String value = "";
        try {
            if (json != null && json.has(key) && !json.isNull(key)) {
                value = json.getString(key);
            }
        } catch (Exception e) {
            value = "";
        }
        return value;
    }

    /**
     * A value that getBoolean cannot coerce, such as a number or JSON null, throws and yields
     * false. The strings "true" and "false" are coerced by org.json.
     */
    public static boolean getBoolean(JSONObject json, String key) {
        try {
            if (json != null && json.has(key)) {
                return json.getBoolean(key);
            } else {
                return false;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean getBooleanOrDefault(JSONObject json, String key, boolean defaultValue) {
        try {
            if (json != null && json.has(key)) {
                return json.getBoolean(key);
            } else {
                return defaultValue;
            }
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    /**
     * getInt coerces numeric strings and truncates doubles, so 3.9 gives 3. An unparsable value
     * falls back to defaultValue.
     */
    public static int getIntOrDefault(JSONObject json, String key, int defaultValue){
        try {
            if (json != null && json.has(key)) {
                return json.getInt(key);
            } else {
                return defaultValue;
            }
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    /**
     * Same coercion as getIntOrDefault, with 0 as the fallback for a missing key, a null object or
     * a bad value.
     */
    public static int getInt(JSONObject json, String key) {
        try {
            if (json != null && json.has(key)) {
                return json.getInt(key);
            } else {
                return 0;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    public static double getDouble(JSONObject json, String key) {
        try {
            if (json != null && json.has(key)) {
                return json.getDouble(key);
            } else {
                return 0;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    public static long getLong(JSONObject json, String key) {
        try {
            if (json != null && json.has(key)) {
                return json.getLong(key);
            } else {
                return 0;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * A present key whose value is not an array throws and returns a fresh empty array. Callers
     * therefore see the same result for a missing key and a wrong type.
     */
    public static JSONArray getJSONArray(JSONObject json, String key) {
        try {
            if (json != null && json.has(key)) {
                return json.getJSONArray(key);
            } else {
                return new JSONArray();
            }
        } catch (Exception ignored) {
        }
        return new JSONArray();
    }

    public static boolean hasValue(JSONObject json, String key) {
        try {
            // isNull already returns true for a missing key, so the result is true only when the
            // key maps to a non-null value.
            if (json != null && !json.isNull(key) && json.has(key)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        try {
            if (json != null && json.has(key)) {
                return json.getJSONObject(key);
            } else {
                return new JSONObject();
            }
        } catch (Exception ignored) {
        }
        return new JSONObject();
    }

    /**
     * Example: {a="1", b="[1,2]", c=""} gives {"a":"1","b":[1,2]}. Key c is absent because an
     * empty value parses to null, and putting null removes the key. A null or empty map gives an
     * empty JSONObject.
     */
    public static JSONObject mapToJsonObject(Map<String, String> map) {
        return multiMapToJsonObject(toMultiValueMap(map));
    }

    /**
     * A list of exactly one element is put as a single parsed value; any other list size is put as
     * a JSONArray.
     */
    private static JSONObject multiMapToJsonObject(Map<String, ArrayList<String>> map) {
        JSONObject jsonObject = new JSONObject();
        if (map == null || map.size() == 0) {
            return jsonObject;
        }

        for (String key : map.keySet()) {
            List<String> value = map.get(key);
            try {
                if (value.size() == 1) {
                    jsonObject.put(key, parseJsonValue(value.get(0)));
                }
                else {
                    jsonObject.put(key, listToJsonArray(value));
                }
            } catch (Exception e) {
                // A key whose put throws is logged and skipped, and the remaining keys are still
                // converted.
                logger.e("error occouing when calling parseMap2Json，key：[" + key + "] value：[" + value.toString() + "]");
            }
        }
        return jsonObject;
    }

    private static JSONArray listToJsonArray(List<String> valueList) {
        JSONArray jsonArray = new JSONArray();
        if (valueList == null || valueList.size() == 0) {
            return jsonArray;
        }
        for (int i = 0; i < valueList.size(); i++) {
            String item = valueList.get(i);
            // Empty items are left out rather than added as null, so the array can be shorter than
            // the list.
            if (!TextUtils.isEmpty(item)) {
                jsonArray.put(parseJsonValue(item));
            }
        }

        return jsonArray;
    }

    private static Map<String, ArrayList<String>> toMultiValueMap(Map<String, String> map) {
        if (map == null || map.size() == 0) {
            // Returns null rather than an empty map on null or empty input; multiMapToJsonObject
            // accepts that null.
            return null;
        }
        Map<String, ArrayList<String>> mulitiValueMap = new HashMap<>();

        for (String key : map.keySet()) {
            String value = map.get(key);
            // Null values become "", which parseJsonValue later turns into null.
            value = TextUtils.isEmpty(value) ? "" : value;
            if (mulitiValueMap.keySet().contains(key)) {
                mulitiValueMap.get(key).add(value);
            } else {
                ArrayList<String> list = new ArrayList<>();
                list.add(value);
                mulitiValueMap.put(key, list);
            }
        }
        return mulitiValueMap;
    }

    /**
     * Returns null for empty input. If the trimmed text starts with { or [, it returns whatever
     * JSONTokener parses, such as a JSONObject or JSONArray. Otherwise it returns the input
     * string.
     */
    private static Object parseJsonValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        // non-JSON values are returned as given, untrimmed
        Object result = value;
        String trimmed = value.trim();
        try {
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                // Malformed JSON such as "{a" throws here; the exception is swallowed and result
                // keeps the original input.
                result = new JSONTokener(trimmed).nextValue();
            }
        } catch (Exception e) {
            // exception ignored
        }

        // If the tokener yielded Java null, the trimmed text is used instead.
        if (result == null) {
            result = trimmed;
        }
        return result;
    }

}
