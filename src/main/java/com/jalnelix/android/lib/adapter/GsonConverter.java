/*
 * Wraps two Gson instances behind JSONConverter: a compact one that also does all parsing, and a
 * pretty-printing one used only by toFormatJSONString; either can be replaced through the setters.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.jalnelix.android.lib.adaptee.JSONConverter;
import com.jalnelix.android.lib.adaptee.TypeToken;

import java.lang.reflect.Type;

/**
 * 基于 Gson 的 JSONConverter 实现
 * */
public final class GsonConverter implements JSONConverter {
    private Gson uglyGson;
    private Gson prettyGson;

    public GsonConverter() {
        // HTML escaping is off, so characters such as '<' and '=' are written as-is rather than as
        // Unicode escapes.
        this.uglyGson = new GsonBuilder().disableHtmlEscaping().create();
        this.prettyGson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    }

    public void setPrettyGson(Gson gsonPretty) {
        this.prettyGson = gsonPretty;
    }

    public void setUglyGson(Gson gsonUgly) {
        this.uglyGson = gsonUgly;
    }

    public Gson getPrettyGson() {
        return this.prettyGson;
    }

    public Gson getUglyGson() {
        return this.uglyGson;
    }

    @Override
    public <T> String toFormatJSONString(T src) {
        return src == null ? null : this.prettyGson.toJson(src);
    }

    @Override
    public <T> String toUglyJSONString(T src) {
        return src == null ? null : this.uglyGson.toJson(src);
    }

    @Override
    public Pair<Object, Object> getString(String json, String field1, String field2) throws UnsupportedOperationException {
        if (json == null) {
            return null;
        } else {
            JsonObject jsonObject = (JsonObject) uglyGson.fromJson(json, JsonObject.class);
            // Both values are JsonElement objects, or null for a field the object lacks; text that
            // is not a JSON object makes this call throw.
            return Pair.create(jsonObject.get(field1), jsonObject.get(field2));
        }
    }

    @Override
    public <T> T parseToObject(Type type, String jsonString) {
        if (jsonString == null) {
            return null;
        } else {
            return uglyGson.fromJson(jsonString, type);
        }
    }

    @Override
    public <T> T parseToObject(TypeToken type, String jsonString) {
        // The adaptee TypeToken is unwrapped to its Type and parsed by the compact Gson; null text
        // gives null before the token is touched.
        return jsonString == null ? null : this.parseToObject(type.getType(), jsonString);
    }
}
