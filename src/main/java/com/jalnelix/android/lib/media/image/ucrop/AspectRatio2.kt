/*
 * Defines five fixed aspect ratios, each with a width-to-height value and its label, plus two
 * entries with negative values.
 */
package com.jalnelix.android.lib.media.image.ucrop

sealed class AspectRatio2(val ratio: Float, val ratioString: String) {
    object RatioSixteenNine : AspectRatio2(16f / 9f, "16:9")
    object RatioOneOne : AspectRatio2(1f, "1:1")
    /**
     * 3/4f divides 3 by 4.0, giving 0.75, the same value as 3f/4f.
     */
    object RatioThreeFour : AspectRatio2(3/4f, "3:4")
    object RatioFourThree : AspectRatio2(4/3f, "4:3")
    object RatioNineSixteen : AspectRatio2(9/16f, "9:16")

    /**
     * No real width-to-height value is negative, so -1 and -2 tell these two entries apart from
     * the fixed ratios.
     */
    object RatioOrigin : AspectRatio2(-1f, "original")
    object CropDefaults : AspectRatio2(-2f, "reset")

    fun ratio(): Float = ratio
}
