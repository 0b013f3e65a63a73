/*
 * Runs texture-to-texture GPU work: drawing, resampling, copying, clearing and reading pixels
 * back. Most operations borrow an FBO from framebufferPool, attach a texture, run GL calls and
 * return the FBO in a finally block. New textures come from textureManager. Drawing goes through a
 * TextureRenderer that renders a SourceTextureEffect built with shaderManager. Copies use
 * glBlitFramebuffer when the sizes match and a draw otherwise.
 */
package com.jalnelix.android.dance.effect.opengl

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLES30
import com.jalnelix.android.dance.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * OpenGL渲染管理器 - 负责与OpenGL相关的底层操作
 */
class RenderManager constructor(
    private val textureManager: TextureManager,
    private val shaderManager: ShaderManager
) {
    // FBO管理器
    private val framebufferPool = FrameBufferManager()
    // 默认渲染器
    private val defaultRenderer = TextureRenderer()
    // 调试模式
    private var debugEnabled = false

    /**
     * TAG prefixes log lines, and transparentColor is the default clear color, with RGBA all zero.
     */
    companion object {
        private const val TAG = "RenderManager"

        // 透明黑色
        val transparentColor = floatArrayOf(0f, 0f, 0f, 0f)
    }

    /**
     * This also turns on the pool's completeness checks, so they run only while debugging.
     */
    fun setDebugEnabled(enabled: Boolean) {
        debugEnabled = enabled
        framebufferPool.checkCompleteness = enabled
    }

    /**
     * 将源纹理绘制到目标纹理
     */
    fun drawTexture(
        sourceTexture: TextureHandle,
        targetTexture: TextureHandle,
        renderer: TextureRenderer? = null
    ) {
        // The output size comes from the target texture, not the source, so the renderer draws at
        // the target's size.
        runWithFramebuffer(targetTexture.id) {
            val effect = SourceTextureEffect(
                sourceTexture = sourceTexture,
                shaderManager = shaderManager,
                outputWidth = targetTexture.width,
                outputHeight = targetTexture.height
            )
            (renderer ?: defaultRenderer).render(effect)
        }
    }

    /**
     * 使用绘制的方式重采样纹理到指定尺寸
     */
    fun drawToSize(
        sourceTexture: TextureHandle,
        width: Int,
        height: Int,
        renderer: TextureRenderer? = null
    ) {
        // Framebuffer id 0 is the default framebuffer in GL, so no pooled FBO or texture
        // attachment is used; the effect is sized by the width and height arguments.
        framebufferPool.withFramebuffer(0) {
            val effect = SourceTextureEffect(
                sourceTexture = sourceTexture,
                shaderManager = shaderManager,
                outputWidth = width,
                outputHeight = height
            )
            (renderer ?: defaultRenderer).render(effect)
        }
    }

    /**
     * 创建源纹理的纯副本
     */
    fun resample(
        source: TextureHandle,
        width: Int = source.width,
        height: Int = source.height,
    ): TextureHandle {
        // The new texture keeps the source's type, and its size defaults to the source's.
        val target = textureManager.obtainTexture(width, height, source.type)
        drawTexture(source, target)
        return target
    }

    /**
     * 读取纹理数据为Bitmap
     */
    fun readPixels(texture: TextureHandle): Bitmap {
        val width = texture.width
        val height = texture.height

        // RGBA with unsigned bytes needs four bytes per pixel, so 640x480 needs 1,228,800 bytes.
        val byteBuffer = ByteBuffer.allocateDirect(width * height * 4).apply {
            order(ByteOrder.nativeOrder())
        }

        // The texture is attached to a pooled FBO so that glReadPixels reads its contents, and the
        // Bitmap built in the block is returned through runWithFramebuffer.
        return runWithFramebuffer(texture.id) {
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer)
            // Resets the position to 0 so copyPixelsFromBuffer starts at the first pixel.
            byteBuffer.rewind()
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap ->
                bitmap.copyPixelsFromBuffer(byteBuffer)
            }
        }
    }

    /**
     * Sets a uniform of the program being drawn with.
     */
    fun setUniform(name: String, value: Float) = shaderManager.setUniform(name, value)

    fun setUniform(name: String, value: Int) = shaderManager.setUniform(name, value)

    /**
     * 检查OpenGL错误
     */
    fun checkGlError(operation: String) {
        // With debugging off the GL error flag is not queried, so any error stays pending for a
        // later glGetError.
        if (!debugEnabled) return

        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            // The error is logged in hex, so GL_INVALID_OPERATION (1282) appears as 0x502; only
            // the one error returned by this call is reported.
            Log.error(TAG, "OpenGL错误在 $operation: 0x${error.toString(16)}")
        }
    }

    /**
     * 释放所有资源
     */
    fun release() {
        framebufferPool.releaseAll()
    }

    /**
     * 将纹理内容复制到新纹理，尺寸相同时使用块传输，否则使用绘制方式
     */
    fun copyTexture(
        source: TextureHandle,
        width: Int = source.width,
        height: Int = source.height,
    ): TextureHandle {
        val target = textureManager.obtainTexture(width, height, source.type)

        // Equal sizes take the blit path; copying 640x480 to 320x240 takes the draw path instead.
        if (source.width == target.width && source.height == target.height) {
            blitTexture(source.id, source.width, source.height, target)
        } else {
            // 绘制方式
            drawTexture(source, target)
        }

        return target
    }

    /**
     * 将指定纹理ID的内容块传输到新建的纹理
     */
    fun blitIntoNewTexture(textureId: Int, width: Int, height: Int): TextureHandle {
        // The type is always NORMAL here, because only a raw id is passed.
        val target = textureManager.obtainTexture(width, height, TextureType.NORMAL)
        blitTexture(textureId, width, height, target)
        return target
    }

    private fun blitTexture(textureId: Int, width: Int, height: Int, target: TextureHandle) {
        // Two pooled FBOs are used: one reads from the source and one draws into the target.
        val sourceFbo = framebufferPool.acquire()
        val targetFbo = framebufferPool.acquire()
        // The current binding is saved before any bind so that the finally block can restore it.
        val originFbo = framebufferPool.boundFramebuffer

        try {
            // 绑定FBO并附加纹理
            framebufferPool.bindFramebuffer(sourceFbo.id)
            framebufferPool.attachTextureId(textureId)

            framebufferPool.bindFramebuffer(targetFbo.id)
            framebufferPool.attachTexture(target)

            // 在FBO之间执行块传输
            GLES20.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, sourceFbo.id)
            GLES20.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, targetFbo.id)
            // The width x height source rectangle maps onto the whole target. With equal sizes,
            // GL_NEAREST copies the pixels unchanged.
            GLES30.glBlitFramebuffer(
                0, 0, width, height,
                0, 0, target.width, target.height,
                GLES30.GL_COLOR_BUFFER_BIT,
                GLES30.GL_NEAREST
            )
            // The read and draw bindings go back to 0 so that no pooled FBO stays bound once it is
            // released.
            GLES20.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, 0)
            GLES20.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, 0)
        } catch (e: Exception) {
            Log.error(TAG, "glBlitFramebuffer failed: ${e.message}", e)
            throw RuntimeException("Texture blit copy failed", e)
        } finally {
            // 恢复原始FBO并释放临时FBO
            framebufferPool.bindFramebuffer(originFbo)
            // Both FBOs return to the pool even when the blit throws; the error is rethrown as a
            // RuntimeException.
            framebufferPool.release(sourceFbo)
            framebufferPool.release(targetFbo)
            GLES20.glFlush()
        }
    }

    /**
     * Copies from the framebuffer that has textureId attached into level 0 of target, starting at
     * (0,0).
     */
    private fun copyTexSubImage(textureId: Int, width: Int, height: Int, target: TextureHandle) {
        try {
            runWithFramebuffer(textureId) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, target.id)
                GLES20.glCopyTexSubImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0, 0, 0, 0, 0,
                    width, height
                )
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
            }
        } catch (e: Exception) {
            Log.error(TAG, "glCopyTexSubImage2D failed: ${e.message}", e)
            throw RuntimeException("Texture copy failed", e)
        } finally {
            GLES20.glFlush()
        }
    }

    /**
     * 执行一个函数，其中绑定了FramebufferInfo对象和纹理
     *
     * @param textureId 要绑定到FBO的纹理
     * @param block 要执行的函数
     */
    private fun <T> runWithFramebuffer(textureId: Int, block: () -> T): T {
        // The FBO is released in finally, so a block that throws still returns it to the pool.
        val fboWrapper = framebufferPool.acquire()
        try {
            return framebufferPool.withFramebuffer(fboWrapper.id) {
                // 绑定纹理
                framebufferPool.attachTextureId(textureId)
                block()
            }
        } finally {
            framebufferPool.release(fboWrapper)
        }
    }

    /**
     * 清除纹理，对纹理进行ClearColor
     */
    fun clearTexture(texture: TextureHandle, color: FloatArray = transparentColor) {
        runWithFramebuffer(texture.id) {
            // color must hold at least four values, read as red, green, blue and alpha.
            GLES20.glClearColor(color[0], color[1], color[2], color[3])
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }
    }
}
