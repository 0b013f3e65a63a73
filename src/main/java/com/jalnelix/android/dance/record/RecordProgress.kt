package com.jalnelix.android.dance.record

/**
 * 录制进度
 */
data class RecordProgress(
    val elapsed: Long,
    val total: Long,
    val progressText: String
) {
    /** 进度百分比 0-100 */
    val percent: Float
        get() = if (total > 0) (elapsed.toFloat() / total) * 100f else 0f
}
