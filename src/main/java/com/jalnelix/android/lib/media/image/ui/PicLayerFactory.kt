package com.jalnelix.android.lib.media.image.ui

import com.jalnelix.android.lib.media.image.ui.widget.pic_template.UserPicLayer

/**
 * Lets the user choose a picture for a layer; the result goes to the layer's setter.
 */
interface PicLayerFactory {

    fun bind(userPicLayer: UserPicLayer, userPicSetter: PicSetter)
}
