/*
 * Pulls up to seven swatch colours out of a bitmap with AndroidX Palette and hands them to a
 * callback. Colours listed in filterColors, black and white by default, are kept out of swatch
 * generation. Each swatch lookup falls back to white, so a missing swatch is skipped, and a swatch
 * that really is white is dropped as well. Generation runs asynchronously, so the results arrive
 * in onGenerated rather than when the method returns.
 */
package melrelor.bitmap2

import android.graphics.Bitmap
import android.graphics.Color
import androidx.palette.graphics.Palette

object PaletteColorExtractor {

    interface ColorCallback {
        fun onColorsExtracted(colors: ArrayList<Int>)
    }


    fun extractPaletteDefault(bitmap: Bitmap,listener: ColorCallback) {
        val filterColors = listOf(Color.BLACK, Color.WHITE)
        extractPalette(bitmap, filterColors,listener )
    }
    fun extractPalette(bitmap: Bitmap, filterColors: List<Int> = listOf(Color.BLACK, Color.WHITE),listener: ColorCallback) {
        val paletteBuilder = Palette.Builder(bitmap)
        val paletteList = ArrayList<Int>()
        if (filterColors.isNotEmpty()) {
            paletteBuilder.addFilter(object : Palette.Filter {
                override fun isAllowed(rgb: Int, hsl: FloatArray): Boolean {
                    // Only exact ARGB matches are filtered out, so near-black and near-white
                    // shades still pass.
                    return !filterColors.contains(rgb)
                }
            })
        }

        paletteBuilder.generate(object : Palette.PaletteAsyncListener {
            override fun onGenerated(palette: Palette?) {
                // A null palette still calls back, with an empty list.
                if (palette == null) {
                    listener.onColorsExtracted(paletteList)
                    return
                }
                //增添色值
                val dominantColor = palette.getDominantColor(Color.WHITE)
                if (dominantColor != Color.WHITE) {
                    paletteList.add(dominantColor)
                }

                //增添色值
                val vibrantColor = palette.getVibrantColor(Color.WHITE)
                if (vibrantColor != Color.WHITE) {
                    paletteList.add(vibrantColor)
                }
                //增添色值
                val mutedColor = palette.getMutedColor(Color.WHITE)
                if (mutedColor != Color.WHITE) {
                    paletteList.add(mutedColor)
                }
                //增添色值
                val lightVibrantColor = palette.getLightVibrantColor(Color.WHITE)
                if (lightVibrantColor != Color.WHITE) {
                    paletteList.add(lightVibrantColor)
                }
                //增添色值
                val lightMutedColor = palette.getLightMutedColor(Color.WHITE)
                if (lightMutedColor != Color.WHITE) {
                    paletteList.add(lightMutedColor)
                }
                //增添色值
                val darkVibrantColor = palette.getDarkVibrantColor(Color.WHITE)
                if (darkVibrantColor != Color.WHITE) {
                    paletteList.add(darkVibrantColor)
                }
                //增添色值
                val darkMutedColor = palette.getDarkMutedColor(Color.WHITE)
                if (darkMutedColor != Color.WHITE) {
                    paletteList.add(darkMutedColor)
                }

                listener.onColorsExtracted(paletteList)
            }
        })
    }

}
