/*
 * Runnable that resizes the layer's image view to the given width and height; the two translations
 * are only written to the log.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

import android.util.Log

class LayoutSizeTask(private val width: Int,
                     private val height: Int,
                     private val translationX: Float,
                     private val translationY: Float,
                     private val layer: UserPicLayer) : Runnable {
    override fun run() {
        val params = layer.imageView?.layoutParams
        params?.width = width
        params?.height = height
        // Assigning the params back, rather than only mutating them, requests a new layout with
        // the new size.
        layer.imageView?.layoutParams = params
        Log.i("UserPicLayer", " current image width: " + width + " image height: " + height +
                " tx: " + translationX + " ty: " + translationY)
    }

}
