package com.jalnelix.android.lib.media.materialbox.model

import java.io.Serializable

/**
 * A downloaded text font: its name and the address it came from.
 */
class TextFont : Serializable {
    var fontName: String? = null
    var fontUrl: String? = null

    override fun toString(): String {
        return "TextFont(fontName=$fontName, fontUrl=$fontUrl)"
    }
}
