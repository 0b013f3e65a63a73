package com.jalnelix.login.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

/**
 * JSON reading of the login's stored data.
 */
public class JsonUtil {

    public static <T> T parseObject(String text, TypeReference<T> type) {
        if (text == null || text.length() == 0) {
            return null;
        }
        return JSON.parseObject(text, type);
    }
}
