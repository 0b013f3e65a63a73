/*
 * Maps effect type strings to config classes, and config classes to factories that build a
 * VideoEffect. Each config class registers itself from its companion init, which this object's
 * init forces to run. PipelineConfig.load uses findConfigClass to choose a class for each JSON
 * entry, and toVideoEffects later uses createEffect to turn each parsed config into an effect.
 */
package com.jalnelix.android.dance.effect.config

import com.jalnelix.android.dance.effect.VideoEffect
import com.jalnelix.android.dance.effect.config.effect.BeatZoomConfig
import com.jalnelix.android.dance.effect.config.effect.MaskExpandConfig
import com.jalnelix.android.dance.effect.config.effect.SurroundConfig

object EffectConfigRegistry {
    private val configClasses = listOf(
        BeatZoomConfig::class.java,
        SurroundConfig::class.java,
        MaskExpandConfig::class.java,
    )

    /**
     * These maps must be declared above the init block, because it runs register and property
     * initializers run in text order.
     */
    private val typeToConfigClass = mutableMapOf<String, Class<out EffectConfig>>()
    private val configToCreator = mutableMapOf<Class<out EffectConfig>, (EffectConfig) -> VideoEffect>()

    init {
        // Loading each config class runs its companion init, which registers it here.
        configClasses.forEach { clazz ->
            Class.forName(clazz.name)
        }
    }

    /**
     * Registering the same type or class again replaces the earlier entry. The cast is needed
     * because the map stores creators that take the base type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : EffectConfig> register(
        type: String,
        beanClass: Class<out T>,
        creator: (T) -> VideoEffect,
    ) {
        typeToConfigClass[type] = beanClass
        configToCreator[beanClass] = creator as ((EffectConfig) -> VideoEffect)
    }

    fun findConfigClass(type: String): Class<out EffectConfig>? {
        return typeToConfigClass[type]
    }

    /**
     * The lookup uses the exact runtime class, so a config whose class has no registered creator
     * gives null.
     */
    fun createEffect(bean: EffectConfig): VideoEffect? {
        return configToCreator[bean::class.java]?.invoke(bean)
    }
}
