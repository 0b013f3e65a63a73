/*
 * Holds a frame number and capture time, which can be read in milliseconds or seconds.
 */
package com.jalnelix.android.dance.camera

/**
 * 帧数据结构
 */
data class FrameInfo(
    val frameNumber: Long,
    val timestampNs: Long  // 纳秒
) {
    /**
     * Integer division truncates, so 1_999_999 ns yields 1 ms.
     */
    val timestampMillis: Long get() = timestampNs / 1_000_000L
    val timestampSeconds: Double get() = timestampNs.toDouble() / 1_000_000_000L
}
