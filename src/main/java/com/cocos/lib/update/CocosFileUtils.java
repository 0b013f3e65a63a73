/*
 * Hands a hot-update search path to native code through JNI, logging before and after the call; a
 * null path is only logged and never passed on.
 */
package com.cocos.lib.update;

import android.util.Log;

public class CocosFileUtils {
    private static final String TAG = "HotUpdate";

    public static void setHotUpdateSearchPath(String path) {
        if (path != null) {
            Log.i(TAG, "setHotUpdateSearchPath path=" + path);
            nativeSetHotUpdateSearchPath(path);
            Log.i(TAG, "setHotUpdateSearchPath done");
            return;
        }
        Log.w(TAG, "setHotUpdateSearchPath skipped: path is null");
    }

    public static native void nativeSetHotUpdateSearchPath(String path);
}
