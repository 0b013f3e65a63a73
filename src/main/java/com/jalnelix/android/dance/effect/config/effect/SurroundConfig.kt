/*
 * Config for the surround effect, which plays a video found relative to the pipeline JSON's
 * folder.
 */
package com.jalnelix.android.dance.effect.config.effect

import com.jalnelix.android.dance.effect.SurroundEffect
import com.jalnelix.android.dance.effect.config.EffectConfig
import com.jalnelix.android.dance.effect.config.EffectConfigRegistry
import java.io.File

class SurroundConfig : EffectConfig() {
    /**
     * This must be set by the JSON. If it is missing, reading resolvedVideoPath throws when the
     * factory runs in toVideoEffects.
     */
    lateinit var videoPath: String
    var enableMaskVideo: Boolean? = null

    /**
     * With baseDir /fx and videoPath "bg.mp4", this gives /fx/bg.mp4.
     */
    val resolvedVideoPath: String
        get() = File(baseDir, videoPath).absolutePath

    companion object {
        init {
            EffectConfigRegistry.register(
                type = "Surround",
                beanClass = SurroundConfig::class.java,
            ) { bean ->
                SurroundEffect.create().apply {
                    // The path is always resolved to an absolute one before it reaches the effect.
                    videoPath = bean.resolvedVideoPath
                    bean.enableMaskVideo?.let { enableMaskVideo = it }
                }
            }
        }
    }
}
