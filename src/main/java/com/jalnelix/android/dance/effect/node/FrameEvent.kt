package com.jalnelix.android.dance.effect.node

/**
 * Context事件定义
 */
sealed class FrameEvent {
    /**
     * 帧更新事件
     */
    data class FrameUpdated(val timestamp: Long) : FrameEvent()

    /**
     * 错误事件
     */
    data class Error(val exception: Exception) : FrameEvent()
}
