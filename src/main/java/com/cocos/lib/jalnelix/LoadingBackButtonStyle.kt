/*
 * Converts the back button's size and margins from a 750 × 1624 design canvas to pixels, scaling
 * by game surface height alone.
 */
package com.cocos.lib.jalnelix

object LoadingBackButtonStyle {
    const val DESIGN_WIDTH_PX = 750
    const val DESIGN_HEIGHT_PX = 1624
    const val BUTTON_SIZE_DESIGN_PX = 108
    const val LEFT_MARGIN_DESIGN_PX = 6
    const val TOP_MARGIN_AFTER_SAFE_AREA_DESIGN_PX = 0

    @JvmStatic
    fun buttonSizePx(gameSurfaceHeightPx: Int): Int {
        return scaleDesignPx(BUTTON_SIZE_DESIGN_PX, gameSurfaceHeightPx)
    }

    @JvmStatic
    fun leftMarginPx(gameSurfaceHeightPx: Int): Int {
        return scaleDesignPx(LEFT_MARGIN_DESIGN_PX, gameSurfaceHeightPx)
    }

    @JvmStatic
    fun topMarginAfterSafeAreaPx(gameSurfaceHeightPx: Int): Int {
        return scaleDesignPx(TOP_MARGIN_AFTER_SAFE_AREA_DESIGN_PX, gameSurfaceHeightPx)
    }

    private fun scaleDesignPx(designPx: Int, gameSurfaceHeightPx: Int): Int {
        // The value is rounded to the nearest pixel by adding 0.5 before truncating; 108 at a 2400
        // px height gives 159.6 + 0.5 = 160.1, which becomes 160.
        return (designPx.toFloat() * gameSurfaceHeightPx / DESIGN_HEIGHT_PX + 0.5f).toInt()
    }
}
