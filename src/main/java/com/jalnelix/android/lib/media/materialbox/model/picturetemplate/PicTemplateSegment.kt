/*
 * Serializable stroke settings for a picture template segment: a width ratio and a color whose
 * getter passes the stored value through TemplateUtils.normalizeColor.
 */
package com.jalnelix.android.lib.media.materialbox.model.picturetemplate

import melrelor.util4.TemplateUtils
import java.io.Serializable

class PicTemplateSegment : Serializable {

    var strokeWidthRatio: Float = 0f
    var strokeColor: String? = null
        get() = TemplateUtils.normalizeColor(field)

    override fun toString(): String {
        return "PicTemplateSegment(strokeWidthRatio=$strokeWidthRatio, strokeColor=$strokeColor)"
    }

    companion object {
        private const val serialVersionUID = 8319597351388960668L
    }
}
