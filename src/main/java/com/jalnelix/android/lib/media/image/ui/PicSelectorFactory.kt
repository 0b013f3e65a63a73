/*
 * Creates, from a PicChanger, the PicLayerFactory for user picture selection.
 */
package com.jalnelix.android.lib.media.image.ui

import com.jalnelix.android.lib.media.image.ui.pic_template.PicChanger

interface PicSelectorFactory {

    fun createUserPicSelector(picChanger: PicChanger): PicLayerFactory

}
