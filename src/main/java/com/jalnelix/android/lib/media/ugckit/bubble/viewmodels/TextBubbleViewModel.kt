/*
 * Wraps one bubble material with a selected flag. The icon is read once when the object is built,
 * and toString adds the default identity string.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.viewmodels

import androidx.lifecycle.ViewModel

import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial

/**
 * 文字动态气泡的ViewModel
 */
class TextBubbleViewModel(
        val bubbleMaterial: BubbleMaterial
) :ViewModel() {

    private val path = bubbleMaterial.icon

    var selected = false

    override fun toString(): String {
        return "TextBubbleViewModel(path='$path', bubbleMaterial=$bubbleMaterial, selected=$selected), " +
                "hashCode=${super.toString()}"
    }
}
