/*
 * Packs camera facing, flash and recording flags into one Triple, in that order.
 */
package com.jalnelix.android.dance.ui.fragment

import com.jalnelix.android.dance.camera.CameraFacing

/**
 * 组合三个状态为一个 Triple。
 */
internal suspend fun combineCameraState(faceState: CameraFacing, flash: Boolean, recording: Boolean): Triple<CameraFacing, Boolean, Boolean> {
    return Triple(faceState, flash, recording)
}
