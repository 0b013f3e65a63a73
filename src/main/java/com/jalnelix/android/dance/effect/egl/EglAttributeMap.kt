/*
 * Keeps EGL attribute key/value pairs in a sparse map and lazily flattens them into the int array
 * that EGL calls expect. Every write drops the cached array, so the next getAttributeArray call
 * rebuilds it from the current pairs.
 */
package com.jalnelix.android.dance.effect.egl

import android.opengl.EGL14
import android.util.SparseIntArray

import kotlin.Pair

open class EglAttributeMap : EglAttributes {
    private val attributes = SparseIntArray()
    /**
     * Cached flattened form; null means it must be rebuilt.
     */
    private var attributeArray: IntArray? = null

    override fun getAttribute(attribute: Int): Int {
        // An attribute that was never set reads as 0.
        return attributes.get(attribute)
    }

    override fun setAttribute(attribute: Int, value: Int) {
        // Setting an existing key overwrites its value rather than adding a second pair.
        attributes.put(attribute, value)
        invalidateCache()
    }

    override fun getAttributeArray(): IntArray {
        return attributeArray ?: buildAttributeArray().also { attributeArray = it }
    }

    override fun setAttributes(vararg pairs: Pair<Int, Int>) {
        for (attribute in pairs) {
            setAttribute(attribute = attribute.first, value = attribute.second)
        }
    }

    // Flattened key/value pairs, terminated by EGL_NONE.
    private fun buildAttributeArray(): IntArray {
        // One slot per key, one per value, plus the terminator; two attributes give 5 slots: key0,
        // value0, key1, value1, EGL_NONE.
        val size = attributes.size() * 2 + 1
        return IntArray(size) { index ->
            when {
                index >= size - 1 -> EGL14.EGL_NONE
                // Even slots hold keys and odd slots their values, both taken from pair index / 2,
                // in the map's ascending key order.
                index % 2 == 0 -> attributes.keyAt(index / 2)
                else -> attributes.valueAt(index / 2)
            }
        }
    }

    private fun invalidateCache() {
        attributeArray = null
    }


}
