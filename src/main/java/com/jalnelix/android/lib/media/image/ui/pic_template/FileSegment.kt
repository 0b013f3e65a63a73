/*
 * Cutout transformer for image-path input; its cache key embeds the style's width and height, so
 * equal styles share keys.
 */
package com.jalnelix.android.lib.media.image.ui.pic_template

/**
 * 拠图的转换器，input是图片的路径
 */
class FileSegment(
    params: SegmentStyle,
) : SegmentTransform<String>(params) {

    private val cacheKey = "fileSegment:width_${params.width};color_${params.height}"

    override fun cacheKey(): String {
        return cacheKey
    }
}
