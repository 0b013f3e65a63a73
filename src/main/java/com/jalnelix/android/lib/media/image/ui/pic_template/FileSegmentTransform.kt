/*
 * Segments images named by a path string, under a width-and-color key fixed at construction.
 */
package com.jalnelix.android.lib.media.image.ui.pic_template

class FileSegmentTransform(params: TransformParams) : BaseSegmentTransform<String>(params) {
    private val key = "fileSegment:width_${params.width};color_${params.color}"
    override fun cacheKey(): String = key
}
