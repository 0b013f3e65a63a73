/*
 * Hands out framebuffer objects from a capped, fence-aware pool and keeps a copy of the current
 * GL_FRAMEBUFFER binding in boundFramebuffer so repeated binds of the same target are skipped.
 * Callers acquire an FBO, bind it (directly or through withFramebuffer), attach a 2D texture while
 * it is bound, and later release it. Releasing only schedules reuse, which happens once earlier
 * GPU work has finished. The cached binding matches GL only while every bind goes through this
 * class, and verifyBinding compares the two. releaseAll unbinds before deleting everything.
 */
package com.jalnelix.android.dance.effect.opengl

import android.opengl.GLES20
import com.jalnelix.android.dance.util.Log

/**
 * FBO资源管理器
 */
class FrameBufferManager {

    companion object {
        const val TAG = "FrameBufferManager"
    }


    /**
     * When true, each attachment is followed by a framebuffer status query and verifyBinding reads
     * the real binding; both extra GL queries are skipped when false.
     */
    var checkCompleteness: Boolean = false

    var boundFramebuffer = 0
        private set

    /**
     * The deletion callback frees only the FBO name, so a texture attached to it is left to
     * whoever owns that texture.
     */
    private val pool = GLResourcePool<FrameBuffer2>(
        maxPoolSize = 10,
        deleteResource = { fbo ->
            GLES20.glDeleteFramebuffers(1, intArrayOf(fbo.id), 0)
        }
    )

    /**
     * 获取FBO（优先复用）
     */
    fun acquire(): FrameBuffer2 {
        try {
            // No filter is passed, so the most recently recycled idle FBO is returned whatever its
            // width, height or textureId.
            return pool.acquire {
                val name = IntArray(1)
                GLES20.glGenFramebuffers(1, name, 0)
                val id = name[0]
                // Zero is never a valid framebuffer name, so it signals that generation failed.
                if (id == 0) {
                    throw RuntimeException("Failed to generate FrameBuffer")
                }
                FrameBuffer2(id)
            }
        } catch (e: RuntimeException) {
            Log.error(TAG, "Failed to acquire FBO", e)
            throw e
        }
    }

    fun bindFramebuffer(framebufferId: Int) {
        // The GL call is skipped when the cached binding already matches.
        if (boundFramebuffer != framebufferId) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId)
            boundFramebuffer = framebufferId;
        }
    }

    fun unbind() {
        if (boundFramebuffer != 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            boundFramebuffer = 0;
        }
    }

    /**
     * 使用FBO执行操作，结束后恢复之前绑定的FBO
     */
    inline fun <T> withFramebuffer(framebufferId: Int, block: () -> T): T {
        // The previous target is captured before binding so that it is restored even if block
        // throws, including the default framebuffer 0.
        val lastBoundFbo = boundFramebuffer
        try {
            bindFramebuffer(framebufferId)
            return block()
        } finally {
            bindFramebuffer(lastBoundFbo);
        }
    }


    /**
     * 将纹理关联到当前绑定的FBO
     * @param texture 要附加到FBO的纹理
     */
    fun attachTexture(texture: TextureHandle) {
       texture.checkValid("attaching to framebuffer")
        attachTextureId(texture.id)
    }

    fun attachTextureId(textureId: Int) {
        // Texture attachments are only set up while a generated FBO is bound; with 0 bound the
        // call is rejected before reaching GL.
        if (boundFramebuffer == 0) {
            throw IllegalStateException("Cannot configure texture attachment in fbo id ${boundFramebuffer}")
        } else {
            // Attaches mip level 0 of the texture as color attachment 0 of the bound FBO; passing
            // texture 0 detaches it.
            GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D,
                textureId,
                0
            )

            if (checkCompleteness) {
                val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
                if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                    throw RuntimeException("FrameBuffer is not complete: $status")
                }
            }
        }


    }

    /**
     * 归还FBO
     */
    fun release(frameBuffer: FrameBuffer2) {
        pool.recycle(frameBuffer)
    }

    /**
     * 释放所有FBO资源
     */
    fun releaseAll() {
        unbind()
        pool.releaseAll()
    }

    /** 检查OpenGL和Manager framebuffer状态是否一致 */
    fun verifyBinding() {
        if (!this.checkCompleteness) {
            return
        }
        val buf = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, buf, 0)
        if (buf[0] != boundFramebuffer) {
            throw IllegalStateException("FBO状态不一致: 管理器记录=${boundFramebuffer}, OpenGL实际=${buf[0]}")
        }
    }
}
