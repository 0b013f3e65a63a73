/*
 * JSON getters that tolerate a null object, a missing key or a wrong type, returning a default
 * instead of throwing: "", false, 0, an empty array or an empty object. parseMap2JsonObject
 * converts a flat string map in two steps. transMap wraps each value in a list and turns empty
 * values into "". parseMap2Json then converts each value with parse2JsonObj, so a string value
 * that looks like a JSON object or array is embedded as parsed JSON rather than as text.
 */
package com.fenvolin.lib.analysis.util;

import android.text.TextUtils;

import com.fenvolin.lib.analysis.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {
	private static final Logger logger = CommonUtil.getDefaultLogger();
	public static String getJsonString(JSONObject json, String key) {
		try {
			if (json != null && json.has(key) && !json.isNull(key)) {
				// getString converts non-string values to text, e.g. 5 becomes "5"; an explicit
				// JSON null gives "".
				return json.getString(key);
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static boolean getJsonBoolean(JSONObject json, String key) {
		try {
			if (json != null && json.has(key)) {
				// Accepts true/false or the strings "true"/"false" ignoring case; anything else
				// throws and gives false.
				return json.getBoolean(key);
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static int getJsonInt(JSONObject json, String key, int defaultVal) {
		try {
			if (json != null && json.has(key)) {
				// getInt converts doubles and numeric strings by truncation, e.g. 3.9 or "3.9"
				// gives 3; non-numeric values give defaultVal.
				return json.getInt(key);
			}
		} catch (Exception e) {

		}
		return defaultVal;
	}

	public static int getJsonInt(JSONObject json, String key) {
		try {
			if (json != null && json.has(key)) {
				return json.getInt(key);
			}
		} catch (Exception e) {

		}
		return 0;
	}

	public static double getJsonDouble(JSONObject json, String key) {
		try {
			if (json != null && json.has(key)) {
				return json.getDouble(key);
			}
		} catch (Exception e) {

		}
		return 0;
	}

	public static long getJsonLong(JSONObject json, String key) {
		try {
			if (json != null && json.has(key)) {
				return json.getLong(key);
			}
		} catch (Exception e) {

		}
		return 0;
	}

	public static JSONArray getJsonArray(JSONObject json, String key) {
		try {
			if (json != null && json.has(key)) {
				return json.getJSONArray(key);
			}
		} catch (Exception e) {

		}
		return new JSONArray();
	}

	public static boolean isEmpty(JSONObject json, String key) {
		boolean res = false;
		try {
			// True only when json has the key with a non-null value. Example: {"a":null} gives
			// false for "a", and {"a":1} gives true.
			if (json != null && !json.isNull(key) && json.has(key)) {
				res = true;
			}
		} catch (Exception e) {

		}
		return res;
	}

	public static JSONObject getJsonObject(JSONObject json, String key) {
		try {
			if (json != null && json.has(key)) {
				return json.getJSONObject(key);
			}
		} catch (Exception e) {

		}
		return new JSONObject();
	}

	public static JSONObject parseMap2JsonObject(Map<String, String> params) {
		return parseMap2Json(transMap(params));
	}

	private static JSONObject parseMap2Json(Map<String, ArrayList<String>> params) {
		JSONObject jsonobject = new JSONObject();
		if (null == params || 0 == params.size()) {
			return jsonobject;
		}
		for (String key : params.keySet()) {
			ArrayList<String> value = params.get(key);
			try {
				// Map keys are unique, so transMap always builds one-element lists and this branch
				// is always taken from parseMap2JsonObject. An empty value parses to null, and
				// JSONObject.put with null removes the key, so empty entries are left out.
				if (value.size() == 1) {
					jsonobject.put(key, parse2JsonObj(value.get(0)));
				} else {
					jsonobject.put(key, parseListToJson(value));
				}
			} catch (Exception e) {
				logger.d("error occouing when calling parseMap2Json\uff0ckey\uff1a[" + key +"] value\uff1a[" + value.toString() +"]");
				continue;
			}
		}
		return jsonobject;
	}

	private static JSONArray parseListToJson(List<String> list) {
		JSONArray jsonArray = new JSONArray();
		if (null == list || 0 == list.size()) {
			return jsonArray;
		}
		for (int index = 0; index < list.size(); index++) {
			String value = list.get(index);
			// Empty strings are skipped, so the array can be shorter than the list.
			if (!TextUtils.isEmpty(value)) {
				Object object = parse2JsonObj(value);
				jsonArray.put(object);
			}
		}
		return jsonArray;
	}

	private static Map<String, ArrayList<String>> transMap(Map<String, String> params) {
		if (null == params || 0 == params.size()) {
			return null;
		}
		Map<String, ArrayList<String>> returnMap = new HashMap<String, ArrayList<String>>();
		for (String key : params.keySet()) {
			String value = params.get(key);
			if (TextUtils.isEmpty(value)) {
				value = "";
			}
			if (returnMap.keySet().contains(key)) {
				returnMap.get(key).add(value);
			} else {
				ArrayList<String> list = new ArrayList<String>();
				list.add(value);
				returnMap.put(key, list);
			}
		}
		return returnMap;
	}

	/**
	 * Examples: " {\"a\":1}" is trimmed and parsed into a JSONObject; "abc" is returned as the
	 * same String; "[1," fails to parse, so the original untrimmed text is returned. Empty input
	 * returns null.
	 */
	private static Object parse2JsonObj(String value) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		Object resultObj = value;
		String trimmed = value;
		try {
			trimmed = value.trim();
			if ((trimmed.startsWith("{")) || (trimmed.startsWith("["))) {
				JSONTokener tokener = new JSONTokener(trimmed);
				resultObj = tokener.nextValue();
			}
		} catch (Exception e) {
			return value;
		}
		if (null == resultObj) {
			return trimmed;
		}
		return resultObj;
	}

}
