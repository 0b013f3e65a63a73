/*
 * Declares EGL attribute sets that accept a color space given as a ContextVariant.
 */
package com.jalnelix.android.dance.effect.egl

/**
 * 支持设置颜色空间的EGL属性集合
 */
interface EglColorSpaceTarget : EglAttributes {
    fun setColorSpace(colorSpace: ContextVariant)
}
