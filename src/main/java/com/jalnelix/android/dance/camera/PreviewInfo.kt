package com.jalnelix.android.dance.camera

import android.util.Size

/**
 * 预览信息
 * @property cameraModule 相机模组
 * @property sizeProfile 大小尺寸
 * @property cameraSize 相机尺寸
 * @property previewSize 预览尺寸
 * @property sensorRotation 传感器方向角
 */
data class PreviewInfo(
    val cameraModule: CameraModule,
    val sizeProfile: SizeProfile,
    val cameraSize: Size,
    val previewSize: Size,
    val sensorRotation: Int
) {
    val cameraWidth get() = cameraSize.width
    val cameraHeight get() = cameraSize.height
    val previewWidth get() = previewSize.width
    val previewHeight get() = previewSize.height

    /**
     * Mirrors cameraModule.isFront, so it is true only for the front camera; no readiness is
     * checked here.
     */
    val isModuleReady get() = cameraModule.isFront
    /**
     * Mirrors cameraModule.isBack.
     */
    val isModuleEnabled get() = cameraModule.isBack
}
