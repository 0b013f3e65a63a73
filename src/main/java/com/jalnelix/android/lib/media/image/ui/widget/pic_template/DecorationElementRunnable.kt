/*
 * Adds a decoration holder to a container view when run, and does nothing when the holder is null.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement
import framework.decoration.DecorationElementHolder

internal class DecorationElementRunnable(
        private val holder: DecorationElementHolder?,
        private val container: DecorationElementContainerView
) : java.lang.Runnable {

    override fun run() {
        holder?:return
        // The holder must actually be a StickerElement, or this cast throws ClassCastException.
        container.addElement(holder as StickerElement)
    }
}
