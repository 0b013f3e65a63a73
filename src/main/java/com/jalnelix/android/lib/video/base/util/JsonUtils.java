package com.jalnelix.android.lib.video.base.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON parsing for the video module; a malformed text gives null.
 */
public class JsonUtils {

    public static <T> T parseObject(String text, Class<T> clazz) {
        try {
            return JSON.parseObject(text, clazz);
        } catch (Exception e) {
            VideoCoreLogUtil.e("parse json fail:" + e.getMessage());
            return null;
        }
    }
}
