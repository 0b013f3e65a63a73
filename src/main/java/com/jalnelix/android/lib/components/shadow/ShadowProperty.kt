package com.jalnelix.android.lib.components.shadow

import kotlin.math.abs
import kotlin.math.max

/**
 * The shadow of a [ShadowDrawable]: colour, blur radius, offset and the sides it shows on
 * (flags 0x1 left, 0x10 top, 0x100 right, 0x1000 bottom; 0x1111 all). Setters chain.
 */
class ShadowProperty {

    private var color = 0
    private var radius = 0
    private var dx = 0
    private var dy = 0
    private var side = ALL

    val shadowColor: Int get() = color
    val shadowRadius: Float get() = radius.toFloat()
    val shadowDx: Float get() = dx.toFloat()
    val shadowDy: Float get() = dy.toFloat()
    val shadowSide: Int get() = side

    /** The room a shadowed side needs: the blur radius plus the larger offset. */
    val shadowOffset: Int get() = radius + max(abs(dx), abs(dy))

    fun setShadowColor(color: Int): ShadowProperty {
        this.color = color
        return this
    }

    fun setShadowRadius(radius: Int): ShadowProperty {
        this.radius = radius
        return this
    }

    fun setShadowDx(dx: Int): ShadowProperty {
        this.dx = dx
        return this
    }

    fun setShadowDy(dy: Int): ShadowProperty {
        this.dy = dy
        return this
    }

    fun setShadowSide(side: Int): ShadowProperty {
        this.side = side
        return this
    }

    companion object {
        const val LEFT = 0x1
        const val TOP = 0x10
        const val RIGHT = 0x100
        const val BOTTOM = 0x1000
        const val ALL = LEFT or TOP or RIGHT or BOTTOM
    }
}
