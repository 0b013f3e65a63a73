/*
 * Runnable that applies the given GPU filter as an effect on the layer's template picture, skipped
 * when that picture is null.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter

class EffectApplyTask(private val filter: GPUImageFilter, private val layer: UserPicLayer) : Runnable {
    override fun run() {
        layer.templateUserPic?.setEffect(filter)
    }
}
