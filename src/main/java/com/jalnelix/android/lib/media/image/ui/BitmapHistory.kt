package com.jalnelix.android.lib.media.image.ui

import android.graphics.Bitmap

/**
 * An ordered bitmap list plus a map from each transformed bitmap back to its source.
 */
interface BitmapHistory {

    /**
     * Put a bitmap into cache
     */
    fun put(basis: Bitmap?, bitmap: Bitmap)

    /**
     * 处理过的图能找到原图
     */
    fun recordTransform(oriBitmap: Bitmap, transformedBitmap: Bitmap)

    /**
     * Get a bitmap from cache, can be null
     */
    fun getBitmap(index: Int): Bitmap?

    fun getOriginal(transformedBitmap: Bitmap): Bitmap?

    fun clear()

    fun size(): Int
}
