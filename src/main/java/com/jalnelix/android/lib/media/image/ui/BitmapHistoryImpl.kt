/*
 * Keeps an ordered list of bitmaps and a map from each transformed bitmap back to its source. put
 * either swaps a basis bitmap in place or appends the new one. clear empties only the list, so
 * recorded originals stay in the map.
 */
package com.jalnelix.android.lib.media.image.ui

import android.graphics.Bitmap
import android.util.Log

class BitmapHistoryImpl : BitmapHistory {
    private val bitmaps = ArrayList<Bitmap>()
    private val originals = mutableMapOf<Bitmap, Bitmap>()

    override fun put(basis: Bitmap?, bitmap: Bitmap) {
        if (basis == null) {
            bitmaps.add(bitmap)
            return
        }
        // Inserting at the found index keeps the new bitmap at the basis bitmap's position; a
        // basis not in the list falls back to appending.
        val index = bitmaps.indexOf(basis)
        if (index >= 0) {
            bitmaps.remove(basis)
            bitmaps.add(index, bitmap)
        } else {
            bitmaps.add(bitmap)
        }
    }

    override fun recordTransform(oriBitmap: Bitmap, transformedBitmap: Bitmap) {
        originals[transformedBitmap] = oriBitmap
    }

    fun setBitmap(index: Int, bitmap: Bitmap) {
        bitmaps[index] = bitmap
    }

    override fun getBitmap(at: Int): Bitmap? {
        if (at in bitmaps.indices) {
            Log.i("TAG", " getCachedBitmap index: $at ")
            return bitmaps[at]
        }
        return null
    }

    override fun getOriginal(transformedBitmap: Bitmap): Bitmap? {
        return originals[transformedBitmap]
    }

    override fun clear() {
        bitmaps.clear()
    }

    override fun size(): Int {
        return bitmaps.size
    }
}
