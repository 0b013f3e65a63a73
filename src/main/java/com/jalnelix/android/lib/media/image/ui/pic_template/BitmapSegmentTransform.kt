/*
 * Segments Bitmap sources under a width-and-color cache key.
 */
package com.jalnelix.android.lib.media.image.ui.pic_template

import android.graphics.Bitmap

class BitmapSegmentTransform(params: TransformParams) : BaseSegmentTransform<Bitmap>(params) {
    /**
     * Built once, so later edits to params do not change it.
     */
    private val key = "bitmapSegment:width_${params.width};color_${params.color}"
    override fun cacheKey(): String = key
}
