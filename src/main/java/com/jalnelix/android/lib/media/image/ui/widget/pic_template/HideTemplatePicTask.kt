/*
 * Runnable that sets the layer's common user picture to GONE, if that view exists.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

import android.view.View

class HideTemplatePicTask(private val layer: UserPicLayer):Runnable{
    override fun run() {
        layer.commonUserPic?.setVisibility(View.GONE)
    }
}
