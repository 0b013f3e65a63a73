/*
 * Extracts swatch colors from a bitmap with the AndroidX Palette library. extractColors builds a
 * Palette, optionally filters out given colors, and generates asynchronously. PaletteListener then
 * fills the list it was given and passes that list to the ColorCallback.
 */
package framework.image

import android.graphics.Bitmap
import androidx.palette.graphics.Palette

/**
 * 取色相关工具类
 */
object PaletteColors {

    /**
     * 提取颜色
     * @param bitmap Bitmap 原图
     * @param filterColors List<Int> 需要过滤的颜色列表
     * @param listener ColorCallback 颜色提取回调
     */
    @JvmOverloads
    fun extractColors(
        bitmap: Bitmap,
        filterColors: List<Int> = listOf(-0x1000000, -0x1),
        listener: ColorCallback
    ) {
        // 构建提取对象
        val builder = Palette.Builder(bitmap)
        // The listener fills this list, so the callback receives this same instance.
        val colorList = arrayListOf<Int>()

        // 传入需要过滤的颜色，默认忽略黑色和白色
        if (filterColors.isNotEmpty()) {
            // An empty filterColors skips the filter, so no color is excluded.
            builder.addFilter(ColorFilter(filterColors))
        }

        // 异步提取颜色
        builder.generate(PaletteListener(colorList, listener))
    }

    /**
     * 颜色提取回调接口
     */
    interface ColorCallback {

        /**
         * 颜色提取成功的回调
         * @param colors ArrayList<Int> 颜色列表
         */
        fun onColorsExtracted(colors: ArrayList<Int>)
    }

    /**
     * 自定义颜色过滤器
     */
    private class ColorFilter(private val filterColors: List<Int>) : Palette.Filter {
        /**
         * Rejects only exact ARGB matches, so a color one unit away from a filtered one still
         * passes.
         */
        override fun isAllowed(color: Int, hsl: FloatArray): Boolean {
            return !filterColors.contains(color)
        }
    }

    /**
     * 自定义取色中的异步回调
     */
    private class PaletteListener(private val colors: ArrayList<Int>, private val callback: ColorCallback) : Palette.PaletteAsyncListener {

        /**
         * A null palette still triggers the callback, with the empty list.
         */
        override fun onGenerated(palette: Palette?) {
            if (palette == null) {
                callback.onColorsExtracted(colors)
                return
            }

            // Each getter returns the -0x1 default when its swatch is absent, and only other
            // values are added. The order is dominant, vibrant, muted, light vibrant, light muted,
            // dark vibrant, dark muted. The list holds zero to seven entries and may repeat a
            // color.
            val dominantColor = palette.getDominantColor(-0x1)
            if (dominantColor != -0x1) {
                colors.add(dominantColor)
            }

            val vibrantColor = palette.getVibrantColor(-0x1)
            if (vibrantColor != -0x1) {
                colors.add(vibrantColor)
            }

            val mutedColor = palette.getMutedColor(-0x1)
            if (mutedColor != -0x1) {
                colors.add(mutedColor)
            }

            val lightVibrantColor = palette.getLightVibrantColor(-0x1)
            if (lightVibrantColor != -0x1) {
                colors.add(lightVibrantColor)
            }

            val lightMutedColor = palette.getLightMutedColor(-0x1)
            if (lightMutedColor != -0x1) {
                colors.add(lightMutedColor)
            }

            val darkVibrantColor = palette.getDarkVibrantColor(-0x1)
            if (darkVibrantColor != -0x1) {
                colors.add(darkVibrantColor)
            }

            val darkMutedColor = palette.getDarkMutedColor(-0x1)
            if (darkMutedColor != -0x1) {
                colors.add(darkMutedColor)
            }

            callback.onColorsExtracted(colors)
        }
    }
}
