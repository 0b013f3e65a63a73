package com.jalnelix.android.lib.wdaccount.core.json;

import android.util.Pair;

import java.lang.reflect.Type;

/**
 * json转换器
 */
public interface JsonConverter {

    /**
     * Json转对象的统一方法
     *
     * @throws UnsupportedOperationException if conversion to type is not supported
     */
    <T> T fromJson(String jsonString, Type requestType) throws UnsupportedOperationException;

    // Json转对象，类型由Class给出，调用处可直接使用结果的成员
    default <T> T fromJson(String jsonString, Class<T> classOfT) throws UnsupportedOperationException {
        return fromJson(jsonString, (Type) classOfT);
    }

    // Json转Pair
    Pair<Object, Object> parsePair(String jsonString, String keyName, String valueName)
            throws UnsupportedOperationException;


    /**
     * 对象转字符串的统一方法
     *
     * @throws UnsupportedOperationException if converting to JSON is not supported
     */
    <T> String toJsonString(T model) throws UnsupportedOperationException;

    // 对象转Json字符串
    <T> String toJson(T model) throws UnsupportedOperationException;
}
