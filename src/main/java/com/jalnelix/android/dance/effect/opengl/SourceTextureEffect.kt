package com.jalnelix.android.dance.effect.opengl

/**
 * effect源输入特效
 */
class SourceTextureEffect(
    /**
     * 源纹理句柄，输入视频帧的纹理
     */
    val sourceTexture: TextureHandle,
    shaderManager: ShaderManager,
    outputWidth: Int,
    outputHeight: Int
) : ShaderSpec(shaderManager, outputWidth, outputHeight) {
    /**
     * The program being drawn with, to set the effect's own uniforms and textures on.
     */
    val program: ShaderManager get() = shaderManager
    val uniforms: ShaderManager get() = shaderManager
}
