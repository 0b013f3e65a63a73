package com.jalnelix.android.lib.media.image.ui

import com.jalnelix.android.lib.media.image.ui.widget.pic_template.UserPicLayer

/**
 * Told when a user layer with a picture is tapped: accept says whether it is already the
 * selected layer, reject moves the selection onto it.
 */
interface UserPicLayerListener {

    fun accept(layer: UserPicLayer): Boolean

    fun reject(layer: UserPicLayer)
}
