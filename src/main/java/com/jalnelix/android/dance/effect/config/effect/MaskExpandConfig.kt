/*
 * Config for the mask-expand effect, covering expansion, gradient, blur and threshold settings.
 * Its companion registers the "MaskExpand" type with a factory that builds a MaskExpandEffect and
 * overrides only the fields present in the JSON.
 */
package com.jalnelix.android.dance.effect.config.effect

import com.jalnelix.android.dance.effect.MaskExpandEffect
import com.jalnelix.android.dance.effect.config.EffectConfig
import com.jalnelix.android.dance.effect.config.EffectConfigRegistry

class MaskExpandConfig : EffectConfig() {
    var expandRange: Float? = null
    var expandStrength: Float? = null
    var gradientMode: Int? = null
    var gradientFactor: Float? = null
    var blurRadius: Float? = null
    var enableBlur: Boolean? = null
    var seedThreshold: Float? = null
    var maskThreshold: Float? = null

    companion object {
        /**
         * This block runs on class initialization, which EffectConfigRegistry triggers by loading
         * this class in its init.
         */
        init {
            EffectConfigRegistry.register(
                type = "MaskExpand",
                beanClass = MaskExpandConfig::class.java,
            ) { bean ->
                MaskExpandEffect.create().apply {
                    // Each let block copies a value only when it is non-null, so keys missing from
                    // the JSON leave the effect's defaults alone.
                    bean.expandRange?.let { expandRange = it }
                    bean.expandStrength?.let { expandStrength = it }
                    bean.gradientMode?.let { gradientMode = it }
                    bean.gradientFactor?.let { gradientFactor = it }
                    bean.blurRadius?.let { blurRadius = it }
                    bean.enableBlur?.let { enableBlur = it }
                    bean.seedThreshold?.let { seedThreshold = it }
                    bean.maskThreshold?.let { maskThreshold = it }
                }
            }
        }
    }
}
