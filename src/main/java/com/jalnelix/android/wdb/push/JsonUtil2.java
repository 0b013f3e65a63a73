/*
 * Parses JSON text into the requested class through the shared Thor JSON converter, and returns
 * null instead of throwing on any failure.
 */
package com.jalnelix.android.wdb.push;

import com.jalnelix.android.lib.protocol.thor.ThorManager;

public class JsonUtil2 {
    public static final String TAG = "JsonUtil";

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return ThorManager.getInstance().getAdapteeManager().getJsonConverter().parseToObject(clazz, json);
        } catch (Exception e) {
            return null;
        }
    }
}
