package com.jalnelix.android.lib.media.image.ucrop

sealed class AspectRatio2(val ratio: Float, val ratioString: String) {
    object Widescreen169 : AspectRatio2(16f / 9f, "16:9")
    object Square : AspectRatio2(1f, "1:1")
    object Portrait34 : AspectRatio2(3/4f, "3:4")
    object Landscape43 : AspectRatio2(4/3f, "4:3")
    object Portrait916 : AspectRatio2(9/16f, "9:16")

    /**
     * Negative ratios mark non-fixed choices. Check for them before using ratio as width / height.
     */
    object Original : AspectRatio2(-1f, "original")
    object Reset : AspectRatio2(-2f, "reset")
}
