/*
 * Forwards the beat intensity of an audio state to the effect's onBeat.
 */
package com.jalnelix.android.dance.ui.fragment

import com.jalnelix.android.dance.effect.BeatZoomEffect

/**
 * 节拍强度 → BeatZoomEffect 驱动。
 */
internal fun applyBeatIntensity(effect: BeatZoomEffect, audioState: BeatAudioState) {
    effect.onBeat(audioState.beatIntensity)
}
