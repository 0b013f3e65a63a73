/*
 * Converts an object into another class by writing it to JSON and reading it back with the shared
 * converter; null yields null.
 */
package com.jalnelix.android.lib.wdaccount.core.utils;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;

public class ObjectConverter {
    public static <T> T convertObject(Object object, Class<T> classOfT) {
        if (object == null) {
            return null;
        }

        return ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(object), classOfT);
    }
}
