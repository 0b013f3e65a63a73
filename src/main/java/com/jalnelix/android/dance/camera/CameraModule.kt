package com.jalnelix.android.dance.camera

import android.util.Size

/**
 * 描述设备上的一个物理相机。
 * 每个 [CameraModule] 实例封装以下物理相机属性：
 *
 * - 摄像头 ID：在物理设备上唯一标识摄像头。
 * - 朝向(Facing)：主要聚焦方向。
 * - 名称(Name)：摄像头的用户可读名称。
 * - 支持的分辨率(Supported resolutions)：低、标准或高输出分辨率。
 * - 支持的宽高比(Supported aspect ratios)：画面构图比例。
 * - 传感器方向(Sensor rotation)：正确的图像输出所需的旋转角度（以度为单位）。
 *
 * @property cameraId 该摄像头包含的摄像头id，如"0"、"1"、"2"...
 * @property facing 该摄像头的朝向（前置/后置）。
 * @property name 该摄像头的用户可读名称。
 * @property sensorRotation 图像显示适配传感器的方向所需的顺时针旋转角度（以度为单位）。
 * @property supportedResolutions 支持的输出分辨率。
 * @property supportedAspectRatios 支持的输出画面比例。
 * @property supportedSizes 设备支持的 ([Resolution] x [AspectRatio]) -> [SizeProfile] 映射关系
 * @property cameraSizeMap [SizeProfile] -> [android.util.Size] 映射
 */
data class CameraModule(
    val cameraId: String,
    val facing: CameraFacing,
    val name: String,
    val sensorRotation: Int,
    val supportedResolutions: List<Resolution>,
    val supportedAspectRatios: List<AspectRatio>,
    val supportedSizes: List<SizeProfile>,
    val cameraSizeMap: Map<SizeProfile, Size>,
) {
    val isFront
        get() = facing == CameraFacing.FRONT

    val isBack
        get() = facing == CameraFacing.BACK

    /**
     * Checks cameraSizeMap only, not supportedSizes.
     */
    fun containsSize(sizeProfile: SizeProfile) = cameraSizeMap.containsKey(sizeProfile)

    /**
     * Keeps supportedSizes order; distinct drops repeated resolutions.
     */
    fun getResolutionsForRatio(aspectRatio: AspectRatio): List<Resolution> =
        supportedSizes.filter { it.aspectRatio == aspectRatio }.map { it.resolution }.distinct()

    fun getAspectRatiosForResolution(resolution: Resolution): List<AspectRatio> =
        supportedSizes.filter { it.resolution == resolution }.map { it.aspectRatio }.distinct()

    /**
     * Returns null when the profile has no mapped Size.
     */
    fun getSizeForProfile(sizeProfile: SizeProfile) = cameraSizeMap[sizeProfile]

    /**
     * Uses HD at 9:16 only when cameraSizeMap has it. Otherwise it takes the first supportedSizes
     * entry, which is not checked against cameraSizeMap. Throws IllegalStateException when
     * supportedSizes is empty.
     */
    fun findDefaultSize(): SizeProfile {
        // 优先返回 HD + RATIO_9_16，这个 SizeProfile 是否在 sizeMap 中？！
        val defaultSizeProfile = SizeProfile(Resolution.HD, AspectRatio.RATIO_9_16).takeIf { containsSize(it) }
            // 如果不是，就取 supportedSizes 的第一个
            ?: supportedSizes.firstOrNull()
            // 一个都没有则抛异常
            ?: error("No supported size found for cameraModule: ${this.name}")

        return defaultSizeProfile
    }
}
