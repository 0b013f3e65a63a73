/*
 * Hands out the JSON converter used by the account code to serialize and parse its models. One
 * enum constant carries static state: init resets the name-keyed converter map and registers a
 * FastJsonConverter under the fast-JSON key, while getJsonConverter returns the static converter
 * field.
 */
package com.jalnelix.android.lib.wdaccount.core.json;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import melrelor.json.FastJsonConverter;

/**
 * <pre>
 *     desc   : 获取json序列化反序列化类
 * </pre>
 */
@SuppressWarnings("unchecked")
public enum ACJsonConvertManager {

    INSTANCE;

    private static final String KEY_FAST_JSON = "fastJson";
    private static final String KEY_GSON = "gson";

    private static JsonConverter converter = new FastJsonConverter();
    private static Map<String, JsonConverter> converterMap = new ConcurrentHashMap<>();

    public void init() {
        converterMap.clear();
        JsonConverter fastJsonConvert = new FastJsonConverter();
        INSTANCE.addJsonConverter(KEY_FAST_JSON, fastJsonConvert);
    }

    public JsonConverter getJsonConverter() {
        return getConverterByName(KEY_FAST_JSON);
    }

    private void addJsonConverter(String converterName, JsonConverter jsonConverter) {
        converterMap.put(converterName, jsonConverter);
    }

    private JsonConverter getConverterByName(String converterName) {
        // The field is set when the class loads; this branch rebuilds a FastJsonConverter only if
        // it is null, so callers receive a converter rather than null.
        if (null == converter) {
            converter = new FastJsonConverter();
        }
        return converter;
    }
}
