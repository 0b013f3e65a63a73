/*
 * Reads a pipeline JSON file into global settings plus an ordered list of typed effect configs,
 * then builds effects from them. load parses each "effects" entry into the class registered for
 * its "type" and stamps every config with the file's folder for resolving relative paths.
 * toVideoEffects then asks EffectConfigRegistry for each effect.
 */
package com.jalnelix.android.dance.effect.config

import com.alibaba.fastjson.JSON
import com.jalnelix.android.dance.effect.VideoEffect
import com.jalnelix.android.dance.util.Log
import java.io.File

class PipelineConfig : JsonConfig {
    var setting: PipelineSetting = PipelineSetting()
    var effects: List<EffectConfig> = emptyList()

    /**
     * Configs with no registered creator are dropped, so the result can be shorter than effects.
     */
    fun toVideoEffects(): List<VideoEffect> {
        return effects.mapNotNull { config ->
            EffectConfigRegistry.createEffect(config)
        }
    }

    companion object {
        private const val TAG = "PipelineConfig"
        /**
         * Never throws a caught Exception. A read or parse failure is logged, and the config comes
         * back with an empty effect list and a default setting.
         */
        fun load(jsonFile: File): PipelineConfig {
            val config = PipelineConfig()
            try {
                val obj = JSON.parseObject(jsonFile.readText())
                // A file with no parent folder throws here, which lands in the catch below.
                val baseDir = jsonFile.parentFile!!
                val setting = obj.getObject("setting", PipelineSetting::class.java)
                val effectsArr = obj.getJSONArray("effects")
                val effectConfigs = mutableListOf<EffectConfig>()
                if (effectsArr != null) {
                    for (i in 0 until effectsArr.size) {
                        val effectObj = effectsArr.getJSONObject(i)
                        // Entries with no "type", or a type that is not registered, are skipped
                        // silently instead of failing the load.
                        val typeName = effectObj.getString("type")
                            ?: continue
                        val beanClass = EffectConfigRegistry.findConfigClass(typeName)
                            ?: continue

                        val effConfig: EffectConfig = effectObj.toJavaObject(beanClass)
                        effConfig.baseDir = baseDir
                        effectConfigs.add(effConfig)
                    }
                }
                config.effects = effectConfigs
                // If "setting" is absent, the default PipelineSetting stays without a baseDir. Its
                // lutPath is null, so getResolvedLutPath returns null without reading baseDir.
                setting?.let {
                    it.baseDir = baseDir
                    config.setting = it
                }
            } catch (e: Exception) {
                Log.error(TAG, e.message.orEmpty(), e)
            }
            return config
        }
    }
}
