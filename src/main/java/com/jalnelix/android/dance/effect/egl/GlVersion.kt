/*
 * Three shared version instances; instances compare by identity, not by value.
 */
package com.jalnelix.android.dance.effect.egl

class GlVersion(val value: Int) {
    companion object {
        fun gl10() = gl10

        fun gl20() = gl20

        fun gl30() = gl30

        private val gl10 = GlVersion(1)

        private val gl20 = GlVersion(2)

        private val gl30 = GlVersion(3)
    }
}
