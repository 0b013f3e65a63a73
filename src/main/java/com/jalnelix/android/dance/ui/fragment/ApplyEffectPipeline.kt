package com.jalnelix.android.dance.ui.fragment

import com.jalnelix.android.dance.effect.config.PipelineConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * 解析并应用特效管线：在 IO 线程解析配置，再交给 Fragment 应用。
 *
 * @param fragment 调用方 Fragment 实例，用于应用解析出的配置
 * @param contextJsonFile 特效 context.json 文件的 Ref
 */
suspend fun applyEffectPipeline(
    fragment: CameraFragment,
    contextJsonFile: Ref.ObjectRef<File?>
) {
    // Parsing runs on IO; element must be set before this call, or !! throws NullPointerException.
    val config = withContext(Dispatchers.IO) { PipelineConfig.load(contextJsonFile.element!!) }
    // withContext returns to the caller's dispatcher, so the pipeline is applied there, not on IO.
    fragment.updatePipeline(config)
}
