/*
 * Config for the beat-driven zoom effect, with scale, exposure and blur fields. Its companion
 * registers the "BeatZoom" type and a factory that copies only the fields the JSON set onto a
 * fresh effect.
 */
package com.jalnelix.android.dance.effect.config.effect

import com.jalnelix.android.dance.effect.BeatZoomEffect
import com.jalnelix.android.dance.effect.config.EffectConfig
import com.jalnelix.android.dance.effect.config.EffectConfigRegistry

class BeatZoomConfig : EffectConfig() {
    var scaleStrength: Float? = null
    var exposureStrength: Float? = null
    var blurStrength: Float? = null
    var blurQuality: Float? = null
    var blurDither: Float? = null
    var blurType: Int? = null

    companion object {
        /**
         * This block runs when the class is initialized, which EffectConfigRegistry forces in its
         * own init.
         */
        init {
            EffectConfigRegistry.register(
                type = "BeatZoom",
                beanClass = BeatZoomConfig::class.java,
            ) { bean ->
                BeatZoomEffect.create().apply {
                    // A null field means the key was absent, so the effect keeps its own default
                    // for it.
                    bean.scaleStrength?.let { scaleStrength = it }
                    bean.exposureStrength?.let { exposureStrength = it }
                    bean.blurStrength?.let { blurStrength = it }
                    bean.blurQuality?.let { blurQuality = it }
                    bean.blurDither?.let { blurDither = it }
                    bean.blurType?.let { blurType = it }
                }
            }
        }
    }
}
