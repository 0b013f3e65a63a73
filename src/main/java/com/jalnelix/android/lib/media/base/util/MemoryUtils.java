/*
 * Reports memory figures for the current process and device, mostly as whole megabytes.
 * isLowMemory and the heap getters read ActivityManager or Runtime directly. getProcessMemoryJson
 * collects per-process stats into a JSONObject, using different sources depending on the API
 * level, and logs the raw stats map on newer releases.
 */
package com.jalnelix.android.lib.media.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import java.util.Map;

import org.json.JSONObject;

public class MemoryUtils {
    private static final String TAG = "MemoryUtils";

    /**
     * Returns false when context is null, and also when the ActivityManager call throws, so false
     * can mean either no pressure or no answer.
     */
    public static boolean isLowMemory(Context context) {
        if (context == null) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            return memoryInfo.lowMemory;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Divides bytes by 1024 twice and truncates; for example, 268435456 bytes becomes 256.
     */
    public static int getMaxHeapMb() {
        return (int) (Runtime.getRuntime().maxMemory() / 1024.0f / 1024.0f);
    }

    public static int getMemoryClassMb(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass();
    }

    /**
     * Reports free space inside the heap the runtime has already allocated, not headroom up to the
     * maximum heap. The context argument is not used.
     */
    public static int getFreeHeapMb(Context context) {
        return (int) (Runtime.getRuntime().freeMemory() / 1024.0f / 1024.0f);
    }

    /**
     * Returns an empty object when there are no stats. On Android M and above, the kilobyte stats
     * are turned into MB; for example, a total-pss of 204800 with a system value of 20480 gives
     * totalPss 200 - 20 = 180. A missing or non-numeric key throws inside the try, so only the
     * keys put before that point remain. Earlier releases fill only totalPss, from private clean
     * plus private dirty, and native, with no graphics entry.
     */
    public static JSONObject getProcessMemoryJson(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(new int[]{
                android.os.Process.myPid()});
        JSONObject memory = new JSONObject();
        if (memoryInfoArray == null || memoryInfoArray.length == 0) {
            return memory;
        }

        Debug.MemoryInfo info = memoryInfoArray[0];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Map<String, String> map = info.getMemoryStats();
                memory.put("totalPss",
                        (int) (1.0f * Integer.parseInt(map.get("summary.total-pss")) / 1024
                                - 1.0f * Integer.parseInt(map.get("summary.system")) / 1024
                        ));
                memory.put("native",
                        (int) (1.0f * Integer.parseInt(map.get("summary.native-heap")) / 1024));
                memory.put("graphics",
                        (int) (1.0f * Integer.parseInt(map.get("summary.graphics")) / 1024));
                logMemoryStats(map);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                memory.put("totalPss",
                        (int) ((info.getTotalPrivateClean() + info.getTotalPrivateDirty()) / 1024.0f));
                memory.put("native", (int) (info.nativePrivateDirty / 1024.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return memory;
    }

    /**
     * Writes each stats entry as one key:value line under this class's tag.
     */
    private static void logMemoryStats(Map map) {
        for (Object key : map.keySet()) {
            Logger2.logWithTag(TAG, key + ":" + map.get(key));
        }
    }
}
