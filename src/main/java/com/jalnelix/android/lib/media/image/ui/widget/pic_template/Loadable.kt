package com.jalnelix.android.lib.media.image.ui.widget.pic_template

/**
 * A view whose content is loaded asynchronously.
 */
interface Loadable {

    fun isLoaded(): Boolean
}
