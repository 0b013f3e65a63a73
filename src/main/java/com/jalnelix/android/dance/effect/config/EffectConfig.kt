/*
 * Base type for per-effect JSON configs, tagged by effect type.
 */
package com.jalnelix.android.dance.effect.config

import java.io.File

/**
 * type holds the JSON "type" string, and baseDir is set by PipelineConfig.load to the JSON file's
 * folder.
 */
abstract class EffectConfig : JsonConfig {
    var type: String = ""

    internal lateinit var baseDir: File
}
