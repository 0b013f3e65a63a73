/*
 * Pairs a GL texture id with its size and type so pools can track it; lastUsedTime starts at
 * construction.
 */
package com.jalnelix.android.dance.effect.opengl

/**
 * 纹理ID包装类，同时存储纹理的宽高信息
 */
data class GlTextureId(
    val id: Int,
    val width: Int,
    val height: Int,
    val type: TextureType,
    override var lastUsedTime: Long = System.currentTimeMillis()
) : PoolResource {

    /**
     * 纹理的宽高比（width/height）
     */
    val aspectRatio: Float
        get() = width.toFloat() / height

    override fun toString(): String {
        // Prints the size as, e.g., 640x480.
        return "GLTextureId(id=$id, $width" +
                "x$height, $type" +
                ")"
    }
}
