package com.jalnelix.android.dance.effect.opengl

/**
 * Shader渲染规格 - 技术参数部分
 */
internal sealed class ShaderSpec private constructor(
    val shader: ShaderManager,
    val width: Int,
    val height: Int
)
