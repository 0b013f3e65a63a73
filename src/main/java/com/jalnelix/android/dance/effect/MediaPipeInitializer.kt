/*
 * Loads the MediaPipe native library and sets up its native asset manager once per process.
 * @Synchronized serialises callers, and the flag is set only after both steps succeed, so a failed
 * call can be retried.
 */
package com.jalnelix.android.dance.effect

import android.content.Context
import com.google.mediapipe.framework.AndroidAssetUtil
import com.jalnelix.android.dance.util.Log

/**
 * MediaPipe初始化
 */
internal object MediaPipeInitializer {

    private const val TAG = "MediaPipeInitializer"

    @Volatile
    private var initialized = false

    @Synchronized
    fun initialize(context: Context) {
        if (initialized) {
            return
        }
        try {
            System.loadLibrary("mediapipe_jni")
            AndroidAssetUtil.initializeNativeAssetManager(context)
            initialized = true
        } catch (e: Exception) {
            Log.error(TAG, "Failed to initialize MediaPipe", e)
            throw e
        }
    }


}
