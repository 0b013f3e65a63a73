package com.cocos.lib.jalnelix.jsb

import android.graphics.Bitmap

/**
 * 负责 RGBA 原始像素与 [Bitmap] 之间的转换。
 */
object ImageRgbaCodec {

    /**
     * 将 RGBA 字节数组转换为 ARGB 像素数组。
     *
     * @param rgba 长度至少为 width*height*4，步幅 4，顺序 [r, g, b, a]。
     * @param width 位图宽
     * @param height 位图高
     * @param forceOpaque 若为 true，所有像素 alpha 置 255。
     */
    @JvmStatic
    fun rgbaToArgbPixels(rgba: ByteArray, width: Int, height: Int, forceOpaque: Boolean): IntArray {
        val pixelCount = width * height
        val expectedRgbaLength = pixelCount * 4
        // Bytes past width*height*4 are ignored.
        require(rgba.size >= expectedRgbaLength) {
            "rgba length ${rgba.size} < expected $expectedRgbaLength (width*height*4)"
        }
        val pixels = IntArray(pixelCount)
        for (i in 0 until pixelCount) {
            val base = i * 4
            // Byte is signed; masking makes 0xFF read as 255, not -1, whose sign bits would spill
            // into other channels when or-ed.
            val r = rgba[base].toInt() and 0xFF
            val g = rgba[base + 1].toInt() and 0xFF
            val b = rgba[base + 2].toInt() and 0xFF
            val a = if (forceOpaque) 0xFF else (rgba[base + 3].toInt() and 0xFF)
            // Packs 0xAARRGGBB, e.g. r=0x12, g=0x34, b=0x56, a=0xFF gives 0xFF123456.
            pixels[i] = (a shl 24) or (r shl 16) or (g shl 8) or b
        }
        return pixels
    }

    /**
     * 由 RGBA 字节数组创建 ARGB_8888 的 Bitmap。
     *
     * @param forceOpaque 为 true 时像素 alpha 总为 255
     */
    fun createBitmapFromRgba(rgba: ByteArray, width: Int, height: Int, forceOpaque: Boolean): Bitmap {
        val pixels = rgbaToArgbPixels(rgba, width, height, forceOpaque)
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
