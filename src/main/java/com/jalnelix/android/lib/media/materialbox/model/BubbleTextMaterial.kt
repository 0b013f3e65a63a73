/*
 * Bubble text material that never needs a download and takes its updates from JSON.
 */
package com.jalnelix.android.lib.media.materialbox.model

import com.alibaba.fastjson.JSON
import java.io.Serializable

class BubbleTextMaterial : Material(), Serializable {

    override fun updateMaterial(contentJson: String) {
        try {
            // Parses into a temporary instance and copies only effectId and title. Any exception
            // is printed, and this object's fields are left unchanged.
            val copy = JSON.parseObject(contentJson, BubbleTextMaterial::class.java)
            effectId = copy.effectId
            title = copy.title
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun needDownload(): Boolean {
        return false
    }

    companion object {
        private const val serialVersionUID = -8344379836693896645L
    }

}
