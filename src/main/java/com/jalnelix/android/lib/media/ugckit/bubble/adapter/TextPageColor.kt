/*
 * Pairs a page's colors with its name, which becomes the inner list's `sceneType`.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

data class TextPageColor(
    val list: List<TextColor>,
    val name: String
)
