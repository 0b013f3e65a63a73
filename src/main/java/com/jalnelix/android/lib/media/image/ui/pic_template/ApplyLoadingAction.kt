package com.jalnelix.android.lib.media.image.ui.pic_template

import android.graphics.Bitmap
import com.jalnelix.android.lib.media.image.ui.PicSetter

/**
 * Cancel action of the loading dialog: the layer shows the picked picture as it is.
 */
internal class ApplyLoadingAction(
    private val setter: PicSetter?,
    private val bitmap: Bitmap
) : () -> Unit {

    override fun invoke() {
        setter?.setBitmap(bitmap)
    }
}
