package com.qualator.configcenter.util;

import com.alibaba.fastjson.JSON;

/**
 * Turns a config value (JSON text) into an object.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    /**
     * The value as the given type; null when the text is empty or is not JSON of that shape.
     */
    public static <T> T parseJson(String json, Class<T> type) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return JSON.parseObject(json, type);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
