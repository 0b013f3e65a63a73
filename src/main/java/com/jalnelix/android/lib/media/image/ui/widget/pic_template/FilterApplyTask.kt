/*
 * Runnable that reloads the layer's user bitmap into its template picture with false as the second
 * argument, then sets the filter; both steps are skipped when the picture is null.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter

class FilterApplyTask(private val filter: GPUImageFilter, private val layer: UserPicLayer):Runnable{
    override fun run() {
        layer.templateUserPic?.setImage2(layer.getUserPicBitmap(),false)
        layer.templateUserPic?.setFilter(filter)
    }
}
