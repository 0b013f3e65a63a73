/*
 * Holds the GPU state that a pipeline's effect nodes share. It exposes the EGL environment taken
 * from the supplied runtime. Once onCreate runs, it also owns texture, shader and render managers
 * plus a MediaPipe EGL manager built on the same EGL context. createTexture, render and
 * renderToSize delegate straight to those managers, so they need onCreate to have run first.
 * onRelease tears the managers down again.
 */
package com.jalnelix.android.dance.effect

import android.content.Context
import android.content.pm.ApplicationInfo
import com.google.mediapipe.glutil.EglManager
import com.jalnelix.android.dance.effect.egl.EglConfig
import com.jalnelix.android.dance.effect.egl.EglConfigInfo
import com.jalnelix.android.dance.effect.egl.EglContext
import com.jalnelix.android.dance.effect.egl.EglContextState
import com.jalnelix.android.dance.effect.node.NodeContext
import com.jalnelix.android.dance.effect.opengl.RenderManager
import com.jalnelix.android.dance.effect.opengl.ShaderManager
import com.jalnelix.android.dance.effect.opengl.TextureHandle
import com.jalnelix.android.dance.effect.opengl.TextureManager
import com.jalnelix.android.dance.effect.opengl.TextureRenderer
import com.jalnelix.android.dance.effect.opengl.TextureType
import kotlinx.coroutines.CoroutineScope

/**
 * Runtime environment shared across the effect nodes of a pipeline.
 *
 * Provides:
 *  - EGL runtime for GPU rendering
 *  - Texture manager
 *  - Shader manager
 *  - Render manager for drawing operations
 */
class EffectContext(
    private val scope: CoroutineScope,
    val appContext: Context,
    val eglRuntime: EglContextState,
    frameProcessor: suspend (Long) -> Unit,
) : NodeContext(frameProcessor) {

    companion object {
        private const val TAG = "EffectContext"
    }

    /**
     * These three are read once, when the context is constructed, rather than on each access.
     */
    val eglEnvironment: EglContext = eglRuntime.eglEnvironment
    val eglDisplayConfig: EglConfigInfo = eglRuntime.eglEnvironment.displayConfig
    val eglSurfaceFactory: EglConfig = eglRuntime.eglEnvironment.surfaceFactory
    /**
     * These four are set only in onCreate, so touching any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var textureManager: TextureManager
    lateinit var shaderManager: ShaderManager
    lateinit var renderManager: RenderManager
    lateinit var mediaPipeEglManager: EglManager

    override fun getCoroutineScope(): CoroutineScope = scope

    override suspend fun onCreate() {
        MediaPipeInitializer.initialize(appContext)

        // FLAG_DEBUGGABLE is a single bit in flags, so the masked value is nonzero only for
        // debuggable builds; that result switches on render-manager debugging.
        val isDebug = (appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        textureManager = TextureManager()
        shaderManager = ShaderManager()
        // The render manager is given the texture and shader managers created just above, so it
        // works with the same managers that createTexture and onRelease use.
        renderManager = RenderManager(textureManager, shaderManager).apply {
            setDebugEnabled(isDebug)
        }
        // The MediaPipe manager is created with the pipeline's own EGL context as its parent.
        mediaPipeEglManager = EglManager(eglRuntime.eglEnvironment.eglContext)
    }

    /**
     * Release runs in reverse order of creation: MediaPipe first, then the render manager before
     * the shader and texture managers it was built from.
     */
    override suspend fun onRelease() {
        mediaPipeEglManager.release()
        renderManager.release()
        shaderManager.clearPrograms()
        textureManager.releaseAll()
    }

    fun createTexture(width: Int, height: Int, type: TextureType = TextureType.NORMAL): TextureHandle {
        return textureManager.obtainTexture(width, height, type)
    }

    fun render(sourceTexture: TextureHandle, targetTexture: TextureHandle, renderer: TextureRenderer? = null) {
        renderManager.drawTexture(sourceTexture, targetTexture, renderer)
    }

    /**
     * Unlike render, this draws to a width-by-height target instead of a given target texture.
     */
    fun renderToSize(sourceTexture: TextureHandle, width: Int, height: Int, renderer: TextureRenderer? = null) {
        renderManager.drawToSize(sourceTexture, width, height, renderer)
    }

}
