package com.fenvolin.qualator.buyer.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * JSON text to objects of a (generic) type token and back, through Gson.
 */
final class JsonParser {

    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    /** The object the text describes, or null for empty or malformed text. */
    static <T> T parse(String json, TypeToken<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type.getType());
        } catch (JsonParseException e) {
            LogUtil.getLogger().w(e.getMessage(), e);
            return null;
        }
    }

    static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
