package com.jalnelix.android.lib.adaptee;

import android.util.Pair;

import java.lang.reflect.Type;

/**
 * The JSON library the network layer uses.
 */
public interface JSONConverter {
    <T> String toFormatJSONString(T object);

    <T> String toUglyJSONString(T object);

    /** The values under the two keys of a JSON object. */
    Pair<Object, Object> getString(String json, String firstKey, String secondKey);

    <T> T parseToObject(Type type, String json);

    <T> T parseToObject(TypeToken type, String json);
}
