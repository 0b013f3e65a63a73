/*
 * Holds one swatch's color string; textColorPage must be assigned before reading.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

data class TextColor(val color: String) {
    lateinit var textColorPage: String
}
