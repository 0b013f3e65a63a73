package com.jalnelix.android.lib.adapter;

import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.jalnelix.android.lib.adaptee.JSONConverter;
import com.jalnelix.android.lib.adaptee.TypeToken;

import java.lang.reflect.Type;

/**
 * {@link JSONConverter} on fastjson.
 */
public class FastjsonConverter implements JSONConverter {

    /** Indented JSON; null for null. */
    @Override
    public <T> String toFormatJSONString(T object) {
        return object == null ? null : JSON.toJSONString(object, SerializerFeature.PrettyFormat);
    }

    /** Compact JSON; null for null. */
    @Override
    public <T> String toUglyJSONString(T object) {
        return object == null ? null : JSON.toJSONString(object);
    }

    /**
     * The values of two top-level keys (each as parsed: text, number, object...); a key that is
     * missing gives null. null for text that is not a JSON object.
     */
    @Override
    public Pair<Object, Object> getString(String json, String firstKey, String secondKey) {
        try {
            JSONObject object = JSON.parseObject(json);
            if (object == null) {
                return null;
            }
            return new Pair<Object, Object>(firstKey == null ? null : object.get(firstKey),
                    secondKey == null ? null : object.get(secondKey));
        } catch (Exception e) {
            return null;
        }
    }

    /** null for null or unparsable text. */
    @Override
    public <T> T parseToObject(Type type, String json) {
        if (json == null || type == null) {
            return null;
        }
        try {
            return JSON.parseObject(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public <T> T parseToObject(TypeToken type, String json) {
        return type == null ? null : this.<T>parseToObject(type.getType(), json);
    }
}
