/*
 * Holds one text style preset: a resource id, a name, color strings for text, stroke, shadow and
 * background, plus strokeWidth and shadowWith.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

data class TextStylePreview(
        val resId: Int,
        val name: String,
        val textColor: String,
        val strokeColor: String,
        var strokeWidth: Int,
        var shadowWith: Int,
        var shadowColor: String,
        var backgroundColor: String) {
}
