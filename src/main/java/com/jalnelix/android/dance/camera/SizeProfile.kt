package com.jalnelix.android.dance.camera

/**
 * 相机Size获取规则
 * @property resolution 分辨率
 * @property aspectRatio 预览宽高比
 */
data class SizeProfile(
    val resolution: Resolution = Resolution.HD,
    val aspectRatio: AspectRatio = AspectRatio.RATIO_9_16
)
