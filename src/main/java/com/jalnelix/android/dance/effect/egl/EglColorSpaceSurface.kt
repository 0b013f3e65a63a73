/*
 * Maps a ContextVariant to an EGL attribute value and stores it under the color-space key in the
 * inherited attribute map, so a surface subclass picks up the chosen color space from its
 * attributes.
 */
package com.jalnelix.android.dance.effect.egl

/**
 * 带的色彩空间[ContextVariant]的Surface。
 */
abstract class EglColorSpaceSurface : EglAttributeMap(), EglColorSpaceTarget {

    override fun setColorSpace(colorSpace: ContextVariant) {
        // A variant missing from the table is ignored, which leaves any earlier color-space
        // attribute in place.
        colorSpaceMap[colorSpace]?.let {
            setAttribute(COLOR_SPACE_KEY, it)
        }
    }

    companion object {

        /**
         * The attribute key for the colorspace
         */
        private const val COLOR_SPACE_KEY = 0x309D

        /**
         * Get the mapping of [ContextVariant] to its equivalent EGL Constant
         */
        private val colorSpaceMap by lazy {
            mapOf(
                ContextVariant.variant1() to 0x3089,
                ContextVariant.variant2() to 0x308A,
                ContextVariant.variant3() to 0x3340,
                ContextVariant.variant4() to 0x333F,
                ContextVariant.variant5() to 0x3540,
                ContextVariant.variant6() to 0x3363,
                ContextVariant.variant7() to 0x3490
            )
        }
    }
}
