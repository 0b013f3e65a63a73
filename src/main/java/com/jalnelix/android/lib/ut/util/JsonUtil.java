/*
 * Parses JSON into the requested class through the JSON converter held by the ThorManager
 * singleton. Any exception is logged as a warning and gives null instead.
 */
package com.jalnelix.android.lib.ut.util;

import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.ut.WDUT;

public class JsonUtil {
    public static final String TAG = JsonUtil.class.getSimpleName();

	public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return (T) ThorManager.getInstance().getAdapteeManager().getJsonConverter().parseToObject(cls, json);
        } catch (Exception e) {
            WDUT.logger.w(e.getMessage(), e);
            return null;
        }
    }
}
