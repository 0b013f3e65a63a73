/*
 * Reports text-editing choices as analytics events through StatsReporter.trackEvent. Each function
 * builds a new parameter map and sends it with the shared sceneType and an event name matching the
 * function's own name. Events carry whatever sceneType was last assigned when they fire.
 */
package com.jalnelix.android.lib.media.ugckit.bubble

import com.jalnelix.android.lib.media.materialbox.model.TextFont
import com.jalnelix.android.lib.media.ugckit.bubble.adapter.TextStylePreview
import framework.stats.StatsReporter

class BubbleSceneStore {

    companion object {

        /**
         * All functions below read this at call time, so assign it before reporting to file events
         * under the intended scene.
         */
        var sceneType = ""

        fun applyFont(textFont: TextFont) {
            val params = HashMap<String, Any>()
            params["fontName"] = textFont.fontName
            StatsReporter.trackEvent(sceneType,"applyFont",params)
        }

        fun applyTextStylePreview(preview: TextStylePreview) {
            val params = HashMap<String,Any>()
            params["textStyleName"] = preview.styleName()
            StatsReporter.trackEvent(sceneType,"applyTextStylePreview",params)
        }

        fun applyColor(colorType: String,color: String) {
            val params = HashMap<String, Any>()
            params["colorType"] = colorType
            params["color"] = color
            StatsReporter.trackEvent(sceneType,"applyColor",params)
        }

        fun resetApply(type: String) {
            val params = HashMap<String, Any>()
            params["type"] = type
            StatsReporter.trackEvent(sceneType,"resetApply",params)
        }

        fun applyItalic(checked: Boolean) {
            val params = HashMap<String, Any>()
            // Sent as the text "true" or "false" rather than a Boolean value.
            params["checked"] = checked.toString()
            StatsReporter.trackEvent(sceneType,"applyItalic",params)
        }
    }
}
