/*
 * Contract for reading, writing and flattening integer EGL attribute pairs.
 */
package com.jalnelix.android.dance.effect.egl

import kotlin.Pair

interface EglAttributes {
    fun getAttribute(attribute: Int):  Int
    fun setAttribute(attribute: Int, value: Int)
    fun getAttributeArray():  IntArray
    fun setAttributes(vararg pairs: Pair<Int, Int>)

}
