/*
 * Keeps an ordered list of bitmaps addressed by index, plus a separate map from each transformed
 * bitmap back to its source bitmap. replaceCachedBitmap swaps a bitmap in place or appends it, and
 * getCachedBitmap returns null for any index out of range.
 */
package com.jalnelix.android.lib.media.image.ui

import android.graphics.Bitmap
import android.util.Log

class BitmapCacheImpl : BitmapCache {
    private val bitmaps = ArrayList<Bitmap>()
    private val transformedToOriginal = mutableMapOf<Bitmap, Bitmap>()

    /**
     * A null or not-found current appends, so the list grows by one; a found current keeps its
     * slot, e.g. replacing the item at index 2 leaves the new bitmap at index 2.
     */
    override fun replaceCachedBitmap(current: Bitmap?, bitmap: Bitmap) {
        if (current == null) {
            bitmaps.add(bitmap)
        } else {
            val indexOf = bitmaps.indexOf(current)
            if (indexOf >= 0) {
                bitmaps.remove(current)
                bitmaps.add(indexOf, bitmap)
            } else {
                bitmaps.add(bitmap)
            }
        }
    }

    override fun putOriginal(oriBitmap: Bitmap, transformedBitmap: Bitmap) {
        transformedToOriginal[transformedBitmap] = oriBitmap
    }

    /**
     * Throws IndexOutOfBoundsException when index is outside 0 until size; it never appends.
     */
    fun setCachedBitmap(index: Int, bitmap: Bitmap) {
        bitmaps[index] = bitmap
    }

    override fun getCachedBitmap(index: Int): Bitmap? {
        return if (index in 0 until bitmaps.size) {
            Log.i("TAG", " getCachedBitmap index: $index ")
            bitmaps[index]
        } else {
            null
        }
    }

    override fun getOriginalBitmap(transformedBitmap: Bitmap): Bitmap? {
        return transformedToOriginal[transformedBitmap]
    }

    /**
     * Only the index list is emptied; the transformed-to-original pairs stay in the map.
     */
    override fun clearCache() {
        bitmaps.clear()
    }

    override fun getCacheSize(): Int {
        return bitmaps.size
    }
}
