/*
 * Coordinates a selection overlay view, placed in an optional container, with a pool of bitmaps
 * read in turn by a cursor. installSelectorCallback creates and adds the overlay, then sets a
 * listener whose accept and reject hand off to that overlay, so it must run before the listener is
 * used. Bitmaps are stored by key or by position in a BitmapHistoryImpl, and nextBitmap or
 * nextIndexedBitmap read at the cursor and advance it. reset rewinds the cursor and clears the
 * overlay's attached layer without emptying the pool. applyChanger builds a selector from the
 * constructor's factory and keeps it in selector, while notifyObserver runs the constructor's
 * callback.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.FrameLayout
import com.jalnelix.android.lib.media.image.ui.BitmapHistoryImpl
import com.jalnelix.android.lib.media.image.ui.PicLayerFactory
import com.jalnelix.android.lib.media.image.ui.PicSelectorFactory
import com.jalnelix.android.lib.media.image.ui.UserPicLayerListener
import com.jalnelix.android.lib.media.image.ui.pic_template.PicChanger

class UserPicLayerHolder(val context: Context,
                         val container: ViewGroup?,
                         userPicSelectorFactory: PicSelectorFactory,
                         private var picObserver: () -> Unit) {

    /**
     * Nullable copy of the constructor factory, read by applyChanger through a safe call.
     */
    private var selectorFactory: PicSelectorFactory? = userPicSelectorFactory

    private var layer: SelectUserPicLayer? = null

    var selector: PicLayerFactory? = null
        private set

    var selectorCallback: UserPicLayerListener? = null

    //index of the next bitmap to take from the pool
    var index = 0

    /**
     * Pairs a pooled bitmap with the pool position it was read from, so it can be written back
     * with putBitmapAt.
     */
    class IndexedBitmap(var index: Int, var bitmap: Bitmap?)

    fun reset() {
        index = 0
        hideLayer()
    }

    fun installSelectorCallback() {
        // init selectUserPicLayer
        addLayerView()
        selectorCallback = object : UserPicLayerListener {
            override fun accept(layer: UserPicLayer): Boolean {
                // The non-null assertion relies on addLayerView having set layer at the start of
                // installSelectorCallback.
                return this@UserPicLayerHolder.layer!!.isCurrentLayer(layer)
            }

            override fun reject(layer: UserPicLayer) {
                this@UserPicLayerHolder.layer?.attachUserPicLayer(layer)
            }
        }
    }

    /**
     * Each call replaces layer with a new overlay, and with a null container the overlay is
     * created but never added to a view.
     */
    private fun addLayerView() {
        layer = SelectUserPicLayer(context)
        layer?.let {
            val barLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            container?.addView(it, barLayoutParams)
        }
    }

    fun hideLayer() {
        layer?.clearUserPicLayer()
    }

    private val bitmapPool: BitmapHistoryImpl = BitmapHistoryImpl()

    fun putBitmap(key: Bitmap?, bitmap: Bitmap) {
        bitmapPool.put(key, bitmap)
    }

    fun putBitmapAt(index: Int, bitmap: Bitmap) {
        bitmapPool.setBitmap(index, bitmap)
    }

    fun replaceBitmap(transformedBitmap: Bitmap, oriBitmap: Bitmap) {
        // The arguments reach recordTransform in swapped order, original first.
        bitmapPool.recordTransform(oriBitmap, transformedBitmap)
    }

    fun findBitmap(key: Bitmap?): Bitmap? {
        // A null key returns null without consulting the pool.
        return if (key == null) null else bitmapPool.getOriginal(key)
    }

    /**
     * Reads at the cursor before advancing, so with index 2 it returns pool entry 2 and leaves
     * index at 3.
     */
    fun nextBitmap(): Bitmap? {
        val bitmap = bitmapPool.getBitmap(index)
        index++
        return bitmap
    }

    /**
     * Same advance as nextBitmap, but the returned index is the position that was read, before
     * the increment.
     */
    fun nextIndexedBitmap(): IndexedBitmap {
        val bitmap = bitmapPool.getBitmap(index)
        val indexedBitmap = IndexedBitmap(index, bitmap)
        index++
        return indexedBitmap
    }

    fun getBitmapPoolSize(): Int {
        return bitmapPool.size()
    }

    fun clearBitmapPool() {
        bitmapPool.clear()
    }

    fun applyChanger(changer: PicChanger): PicLayerFactory {
        selector = selectorFactory?.createUserPicSelector(changer)
        // Throws if the factory is null or returns null, because the assertion runs on the stored
        // result.
        return selector!!
    }

    fun notifyObserver() {
        picObserver()
    }
}
