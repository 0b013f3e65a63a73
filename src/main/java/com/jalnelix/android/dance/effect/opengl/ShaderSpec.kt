package com.jalnelix.android.dance.effect.opengl

/**
 * Shader渲染规格 - 技术参数部分
 */
sealed class ShaderSpec(
    val shaderManager: ShaderManager,
    val width: Int,
    val height: Int
)
