package com.jalnelix.android.dance.ui.fragment

import com.jalnelix.android.dance.effect.BeatZoomEffect
import com.jalnelix.android.dance.record.RecordState

/**
 * 节奏检测状态
 */
internal data class BeatAudioState(
    val recordState: RecordState,
    val beatEffects: List<BeatZoomEffect>,
    val isResumed: Boolean,
    val hasPermission: Boolean,
    val beatIntensity: Float
)
