/*
 * Describes one font choice. `selected` is declared in the body, so `equals`, `hashCode` and
 * `copy` ignore it.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

data class TextFontInfo(
    val name: String,
    val title: String,
    val resId: Int,
    val assetUrl: String
) {
    var selected: Boolean = false
}
