package com.jalnelix.android.wdb.talk.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Message detail and extra maps to and from their JSON text; nested objects stay maps.
 */
public class JsonUtils {

    /**
     * Null for empty text; an empty map when the text is no JSON object.
     */
    public static Map<String, Object> parseAttributes(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject obj = JSON.parseObject(json);
            if (obj != null) {
                map.putAll(obj);
            }
        } catch (Exception e) {
            UserSession.INSTANCE.getLogger().w("parseAttributes fail:" + e.getMessage());
        }
        return map;
    }

    /**
     * "" for a null or empty map.
     */
    public static String getAttributesOfJsonStr(Map<String, ?> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        try {
            return JSON.toJSONString(map);
        } catch (Exception e) {
            UserSession.INSTANCE.getLogger().w("getAttributesOfJsonStr fail:" + e.getMessage());
            return "";
        }
    }
}
