/*
 * Pairs a list position with a bubble material, where NO_POSITION (-1) marks a selection that is
 * not from the list. There is no equals override, so two instances are equal only if they are the
 * same object.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.viewmodels

import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial

class SelectedBubbleMaterial() {
    var position: Int = 0
    var bubbleMaterial: BubbleMaterial? = null

    constructor(position: Int, bubbleMaterial: BubbleMaterial) : this() {
        this.position = position
        this.bubbleMaterial = bubbleMaterial
    }

    override fun toString(): String {
        return "SelectedBubbleMaterial(position=$position, bubbleMaterial=$bubbleMaterial)"
    }

    companion object {
        const val NO_POSITION = -1
    }
}
