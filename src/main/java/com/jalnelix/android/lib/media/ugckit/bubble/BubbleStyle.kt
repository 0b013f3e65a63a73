/*
 * Reports bubble-text edits to UtTracker as named events for font, text-style preview, color,
 * reset and italic changes. Each helper packs its values into a fresh string-keyed map and sends
 * it with the shared companion field text as the first argument. Callers set text before these
 * calls so that the events carry it.
 */
package com.jalnelix.android.lib.media.ugckit.bubble

import com.jalnelix.android.lib.media.materialbox.model.TextFont
import com.jalnelix.android.lib.media.ugckit.bubble.adapter.TextStylePreview
import melrelor.util4.UtTracker

class BubbleStyle {
    companion object {
        /**
         * Shared by every caller in the process; each helper reads it at the moment of its call.
         */
        var text: String = ""

        fun applyFont(textFont: TextFont) {
            // This map accepts null values, so a null font name is sent as an entry instead of
            // being rejected.
            hashMapOf<String, Any?>().apply {
                this["fontName"] = textFont.fontName
            }.let {
                UtTracker.trackEvent(text, "applyFont", it)
            }
        }

        fun applyTextStyle(preview: TextStylePreview) {
            hashMapOf<String, Any?>().apply {
                this["textStyleName"] = preview.name
            }.let {
                UtTracker.trackEvent(text, "applyTextStylePreview", it)
            }
        }

        fun applyColor(colorType: String, color: String) {
            hashMapOf<String, Any>().apply {
                this["colorType"] = colorType
                this["color"] = color
            }.let {
                UtTracker.trackEvent(text, "applyColor", it)
            }
        }

        fun resetApply(type: String) {
            hashMapOf<String, Any>().apply {
                this["type"] = type
            }.let {
                UtTracker.trackEvent(text, "resetApply", it)
            }
        }

        fun applyItalic(checked: Boolean) {
            hashMapOf<String, Any>().apply {
                // The flag is sent as the string "true" or "false", not as a Boolean.
                this["checked"] = checked.toString()
            }.let {
                UtTracker.trackEvent(text, "applyItalic", it)
            }
        }
    }
}
