/*
 * Builds the recorder-prepared callback, which detaches the secondary output from any surface.
 */
package com.jalnelix.android.dance.ui.fragment

import com.jalnelix.android.dance.record.VideoRecorder

internal fun CameraFragment.onRecorderPrepared(): (VideoRecorder) -> Unit = { videoRecorder ->
    // 将 Effect 录制表面旁路回 null
    secondaryOutput.outputSurface = null
}
