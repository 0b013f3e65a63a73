package com.jalnelix.android.lib.wdaccount.core.utils;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;

/**
 * Copies one model into another of a different class by their fields of the same name.
 */
public class ACModelConverter {

    public static <T> T convert(Object source, Class<T> target) {
        if (source == null) {
            return null;
        }
        String json = ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(source);
        return ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(json, target);
    }
}
