package com.jalnelix.android.dance.record

/**
 * 录制状态
 */
sealed class RecordState {
    /** 待机 */
    object Idle : RecordState()
    /** 准备中 */
    object Preparing : RecordState()
    /** 录制中（第 currentMusic 首 / 共 totalMusic 首） */
    data class Recording(val currentMusic: Int, val totalMusic: Int) : RecordState()
    /** 单段结束后的片段间倒计时 */
    data class SegmentCountdown(val nextMusic: Int, val totalMusic: Int) : RecordState()
    /** 全部完成 */
    object Finished : RecordState()
    /** 出错 */
    data class Error(val message: String) : RecordState()
}
