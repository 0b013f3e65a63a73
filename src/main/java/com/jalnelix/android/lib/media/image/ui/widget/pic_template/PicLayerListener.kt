package com.jalnelix.android.lib.media.image.ui.widget.pic_template

/**
 * A user picture layer as its template sees it: whether the user has moved its picture.
 */
interface PicLayerListener {

    val isTranslated: Boolean
}
