/*
 * Counts tick calls and turns them into frames per second each time at least a second has passed
 * since the window began. Between updates, tick returns the last computed rate, which stays 0
 * until the first full window.
 */
package com.jalnelix.android.dance.effect

/**
 * Measures actual frame rate based on elapsed wall-clock time.
 */
internal class FrameRateCounter {
    private var frameCount = 0
    private var lastTimestampMs = 0L
    private var fps = 0f

    fun tick(): Float {
        frameCount++
        val now = System.currentTimeMillis()
        if (lastTimestampMs == 0L) {
            lastTimestampMs = now
            return fps
        }
        val elapsed = now - lastTimestampMs
        if (elapsed >= 1000) {
            // For example, 45 ticks over 1500 ms gives 30 fps.
            fps = (frameCount * 1000f) / elapsed
            frameCount = 0
            lastTimestampMs = now
        }
        return fps
    }

    fun reset() {
        frameCount = 0
        lastTimestampMs = 0L
        fps = 0f
    }
}
