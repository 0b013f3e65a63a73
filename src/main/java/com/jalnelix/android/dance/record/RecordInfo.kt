package com.jalnelix.android.dance.record

/**
 * 录制信息
 */
data class RecordInfo(
    val selectedMusic: List<MusicFile>,
    val totalDuration: Long,
    val currentState: RecordState,
    val currentProgress: RecordProgress
)
