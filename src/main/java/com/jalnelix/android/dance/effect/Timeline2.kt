/*
 * Exposes a stream of timestamps that flows only while the timeline is playing and not paused.
 * start, stop, pause and resume set the playing and paused flags and then call updateActive, which
 * derives the active flag from them. submitTimestamp pushes values into a shared flow that replays
 * the latest one. frameTimestamps combines that flow with active, drops values while inactive, and
 * then either conflates or buffers them according to frameMode. Because the replay cache keeps the
 * last value across stop, latestTimestamp lets a later start continue from where the timeline left
 * off.
 */
package com.jalnelix.android.dance.effect

import com.jalnelix.android.dance.util.Log
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * 时间线控制类，用于控制时间戳的播放、暂停、停止等操作
 */
class Timeline2(
    private val frameMode: FrameMode = FrameMode.DROP_FRAME
) {
    companion object {
        private const val TAG = "Timeline"
    }
    
    // 用于保存和广播时间戳的内部Flow
    private val timestamps = MutableSharedFlow<Long>(replay = 1)
    
    /**
     * 获取最新的时间戳
     */
    val latestTimestamp: Long
        get() = timestamps.replayCache.firstOrNull() ?: 0L
    
    // 控制状态的内部StateFlow
    private val playing = MutableStateFlow(false)
    private val paused = MutableStateFlow(false)
    private val active = MutableStateFlow(false)
    
    /**
     * 时间戳流，只有在活动状态时才会有值
     */
    val frameTimestamps: Flow<Long>

    init {
        // combine re-emits the cached timestamp whenever active changes, so resume() or start()
        // sends the latest value again without a new submit; inactive pairs become null and are
        // filtered out before the non-null unwrap.
        frameTimestamps = timestamps
            .combine(active) { timestamp, isActive ->
                // 只有在活动状态时才发送时间戳
                if (isActive) timestamp else null
            }
            .filter { it != null }
            .map { it!! }
            .let { frameFlow ->
                when (frameMode) {
                    FrameMode.DROP_FRAME -> {
                        // 只保留最新的帧，适用于实时交互流畅
                        frameFlow.conflate()
                    }
                    FrameMode.KEEP_FRAME -> {
                        // 缓冲所有帧，保证每帧稳定推进
                        frameFlow.buffer()
                    }
                }
            }
    }

    /**
     * 是否处于活动状态（既不是停止也不是暂停）
     */
    val activeFlow: StateFlow<Boolean> = active.asStateFlow()
    
    /**
     * 启动时间线
     * @param initialTimestamp 初始时间戳，默认为上次的时间戳或0
     */
    fun start(initialTimestamp: Long = latestTimestamp) {
        // Emitting before active turns true stores the start value in the replay cache, and
        // combine then delivers it once active flips; with no argument, start resumes from
        // latestTimestamp, or 0 if nothing was ever emitted.
        timestamps.tryEmit(initialTimestamp)
        playing.value = true
        paused.value = false
        updateActive()
    }
    
    /**
     * 停止时间线并清除暂停状态
     */
    fun stop() {
        // Clearing paused as well means a later start is not blocked by an earlier pause; the
        // replay cache is left untouched.
        playing.value = false
        paused.value = false
        updateActive()
    }
    
    /**
     * 暂停时间戳发射，但保持最后一个时间戳
     */
    fun pause() {
        paused.value = true
        updateActive()
    }
    
    /**
     * 恢复时间戳发射
     */
    fun resume() {
        paused.value = false
        updateActive()
    }
    
    /**
     * 在活动状态下发送时间戳
     */
    fun submitTimestamp(timestamp: Long) {
        // Timestamps submitted while stopped or paused are silently discarded rather than queued.
        if (activeFlow.value) {
            // tryEmit never suspends; it returns false when the shared flow's buffer is full
            // because a collector has not caught up, and that timestamp is then dropped after
            // logging.
            if (!timestamps.tryEmit(timestamp)) {
                Log.debug(TAG, "Failed to emit timestamp: $timestamp")
            }
        }
    }
    
    /**
     * 更新活动状态
     */
    private fun updateActive() {
        // Only the pair playing=true, paused=false gives true; e.g. pause() then start() still
        // ends active because start resets paused.
        active.value = playing.value && !paused.value
    }
}
