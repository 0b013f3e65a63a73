/*
 * Pairs a framebuffer object name with its size, attached texture name and last-use time, so the
 * resource pool can track and reuse it.
 */
package com.jalnelix.android.dance.effect.opengl

/**
 * FBO + 纹理对象
 */
data class FrameBuffer2(
    val id: Int,                        // FBO ID
    var width: Int = 0,                 // FBO宽度
    var height: Int = 0,                // FBO高度
    var textureId: Int = 0,             // 纹理目标ID
    override var lastUsedTime: Long = System.currentTimeMillis()
) : PoolResource {
    override fun toString(): String =
        "FrameBuffer(id=$id, width=$width, height=$height, textureId=$textureId, lastUsedTime=$lastUsedTime)"
}
