/*
 * Persists a single camera-crash flag in an MMKV store; once marked it reads true across launches,
 * and nothing here resets it.
 */
package com.jalnelix.android.lib.media.ugckit.utils;

import com.tencent.mmkv.MMKV;

public class CameraCrashStore {
    private static final String STORE_ID = "wd_media_create";
    private static final String CRASH_KEY = "camera_crash";

    public static boolean isCameraCrashed() {
        MMKV mmkv = MMKV.mmkvWithID(STORE_ID);
        return mmkv.getBoolean(CRASH_KEY, false);
    }

    public static void markCameraCrashed() {
        MMKV mmkv = MMKV.mmkvWithID(STORE_ID);
        mmkv.putBoolean(CRASH_KEY, true );
        mmkv.apply();
    }
}
