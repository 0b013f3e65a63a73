/*
 * Cutout transformer for bitmap input; its cache key embeds the style's width and height, so equal
 * styles share one key.
 */
package com.jalnelix.android.lib.media.image.ui.pic_template

import android.graphics.Bitmap

/**
 * bitmap 拠图转换器，输入bitmap，返回要抠图后的bitmap
 */
class BitmapSegment(
    params: SegmentStyle,
) : SegmentTransform<Bitmap>(params) {

    /**
     * Built once from the constructor style, so cacheKey() returns the same string every call.
     */
    private val cacheKey = "bitmapSegment:width_${params.width};color_${params.height}"

    override fun cacheKey(): String {
        return cacheKey
    }
}
