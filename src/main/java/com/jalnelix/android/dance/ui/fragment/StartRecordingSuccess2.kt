/*
 * Builds the recording-started callback: it disables recordEffect and routes the secondary output
 * into the recorder's input surface.
 */
package com.jalnelix.android.dance.ui.fragment

import com.jalnelix.android.dance.record.VideoRecorder
import com.jalnelix.android.dance.util.Log

internal fun CameraFragment.onRecordingStarted(): (VideoRecorder) -> Unit = { videoRecorder ->
    // 暂停V手势识别调用
    Log.debug("WDDance", "真正开始录制，禁用V手势识别")
    recordEffect.enabled = false
    secondaryOutput.outputSurface = videoRecorder.inputSurface
}
