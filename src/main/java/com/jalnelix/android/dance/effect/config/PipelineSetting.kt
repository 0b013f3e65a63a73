/*
 * Global pipeline options, with the LUT path resolved against the JSON file's folder.
 */
package com.jalnelix.android.dance.effect.config

import java.io.File

class PipelineSetting : JsonConfig {
    var lutPath: String? = null
    var lutIntensity: Float = 0.8f
    var maskEnabled: Boolean = false
    internal lateinit var baseDir: File

    /**
     * A null or empty lutPath gives null. Otherwise, with baseDir /fx, "lut.png" becomes
     * /fx/lut.png.
     */
    fun getResolvedLutPath(): String? = lutPath?.takeIf { it.isNotEmpty() }?.let { File(baseDir, it).absolutePath }
}
