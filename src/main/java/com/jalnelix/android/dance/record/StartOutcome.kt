package com.jalnelix.android.dance.record

/**
 * 启动结果
 */
sealed class StartOutcome {
    /** 已启动 */
    data class Started(val duration: Long) : StartOutcome()
    /** 未启动 */
    object Idle : StartOutcome()
    /** 启动失败 */
    data class Error(val message: String) : StartOutcome()
}
