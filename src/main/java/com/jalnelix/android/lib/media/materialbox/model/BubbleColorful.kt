/*
 * Serializable gradient settings: color strings with optional positions, a direction mode matching
 * the companion constants, and a text repeat count.
 */
package com.jalnelix.android.lib.media.materialbox.model

import melrelor.util4.TemplateUtils
import java.io.Serializable

/**
 * 渐变色属性等
 */
class BubbleColorful : Serializable {

    var colors: List<String>? = null

    var positions: List<Float>? = null

    var directionMode: Int = 0


    /**
     * 重复文字个数
     */
    var repeatTextCount: Int = 0

    /**
     * 转换后的颜色列表
     */
    fun convertColors(): List<String> {
        // Maps each color through TemplateUtils.normalizeColor, keeping order. A null colors list
        // yields an empty list, not null.
        return colors?.let {
            it.map { color -> TemplateUtils.normalizeColor(color) }
        } ?: emptyList()
    }

    fun isNeedRepeat(): Boolean {
        // Zero or negative counts both mean no repetition.
        return repeatTextCount > 0
    }

    companion object {
        private const val serialVersionUID = 6767985655939679400L

        /**
         * 水平渐变
         */
        const val HORIZONTAL = 0

        /**
         * 垂直渐变
         */
        const val VERTICAL = 1

        /**
         * 由左下到右上
         */
        const val LEFT_BOTTOM = 3

        /**
         * 由左上到右下
         */
        const val LEFT_TOP = 2
    }
}
