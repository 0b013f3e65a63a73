/*
 * Wraps an integer in one of seven shared instances handed out by the companion accessors, and
 * isSpecial reports whether an instance is the third, fourth or fifth. Because the class has no
 * equals override, membership is by identity, so a separately constructed ContextVariant(3) is not
 * special.
 */
package com.jalnelix.android.dance.effect.egl

class ContextVariant(private val value: Int) {
    fun getValue() = value

    val isSpecial: Boolean
        get() = this in specialVariants

    companion object {
        fun variant1() = variant1

        fun variant2() = variant2

        fun variant3() = variant3

        fun variant4() = variant4

        fun variant5() = variant5

        fun variant6() = variant6

        fun variant7() = variant7

        private val variant1 = ContextVariant(1)

        private val variant2 = ContextVariant(2)

        private val variant3 = ContextVariant(3)

        private val variant4 = ContextVariant(4)

        private val variant5 = ContextVariant(5)

        private val variant6 = ContextVariant(6)

        private val variant7 = ContextVariant(7)

        private val specialVariants = setOf(variant3, variant4, variant5)
    }
}
