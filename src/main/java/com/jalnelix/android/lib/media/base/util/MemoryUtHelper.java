/*
 * Builds a one-line JSON memory report: total, native and graphics memory from MemoryUtils'
 * process snapshot, the low-memory flag, and two remote config values. optInt yields 0 for any
 * missing field, and if a put fails, the fields added so far are still returned.
 */
package com.jalnelix.android.lib.media.base.util;

import android.content.Context;

import com.jalnelix.android.lib.media.base.CloudConfig2;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryUtHelper {

    private static final String TAG = "MemoryUtHelper";

    public static String buildMemoryReport(Context context) {
        JSONObject mmObj = new JSONObject();
        JSONObject mmJson = MemoryUtils.getProcessMemoryJson(context);
        try {
            mmObj.put("totalMemory", mmJson.optInt("totalPss"));
            mmObj.put("nativeMemory", mmJson.optInt("native"));
            mmObj.put("graphicsMemory", mmJson.optInt("graphics"));
            mmObj.put("isLowMemory", MemoryUtils.isLowMemory(context));
            mmObj.put("memoryConfig", CloudConfig2.getBoolean("momeryConfig", true));
            mmObj.put("bitmapCacheCount", CloudConfig2.getInt("bmpCacheCount", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger2.logWithTag(TAG, "mmObj = " + mmObj);
        return mmObj.toString();
    }
}
