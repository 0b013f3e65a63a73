/*
 * Base class for texture-processing nodes built on PortNode of TextureHandle. It treats the
 * primary port as the default texture input and the secondary port as the default output, and
 * subclasses can add further named ports. Texture allocation, copying, upload, pixel readback,
 * clearing and rendering all go through the EffectContext taken from nodeContext. onInitialize
 * builds a fresh child coroutine scope for the node, and onReset cancels it.
 */
package com.jalnelix.android.dance.effect

import android.content.Context
import android.graphics.Bitmap
import com.google.mediapipe.glutil.EglManager
import com.jalnelix.android.dance.effect.node.FrameNode
import com.jalnelix.android.dance.effect.node.NodePort
import com.jalnelix.android.dance.effect.node.PortNode
import com.jalnelix.android.dance.effect.opengl.RenderManager
import com.jalnelix.android.dance.effect.opengl.TextureHandle
import com.jalnelix.android.dance.effect.opengl.TextureRenderer
import com.jalnelix.android.dance.effect.opengl.TextureType
import com.jalnelix.android.dance.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

abstract class VideoEffect: PortNode<TextureHandle>() {
    companion object {
        private const val TAG = "VideoEffect"
    }
    /**
     * Child of the effect context scope's Job; it is replaced on each onInitialize.
     */
    private var job: Job? = null
    /**
     * Set only in onInitialize; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var scope: CoroutineScope
    
    protected val inputPort: NodePort<TextureHandle>
        get() = primaryPort

    protected fun outputPort(): NodePort<TextureHandle> = secondaryPort

    protected fun <T> inputPort(name: String): NodePort<T> = addInputPort(name)

    protected fun <T> outputPort(name: String): NodePort<T> = addOutputPort(name)

    private fun FrameNode.textureFor(port: NodePort<TextureHandle>): TextureHandle = requireInput(port)

    // 取出本节点输入端口对应的纹理
    protected val FrameNode.inputTexture: TextureHandle
        get() = this.textureFor(this@VideoEffect.inputPort)

    protected fun inputTexture(frame: FrameNode): TextureHandle = frame.inputTexture
    
    /**
     * Logs and throws IllegalStateException whenever nodeContext is not an EffectContext, so every
     * helper below fails the same way in that case.
     */
    protected val effectContext: EffectContext
        get() = (nodeContext as? EffectContext) ?: run {
            Log.error(TAG, "EffectContext not available for node: $this")
            throw IllegalStateException("EffectContext not available")
        }

    /**
     * These getters re-read effectContext on each access, so each one repeats the cast check
     * rather than caching a reference.
     */
    protected val androidContext: Context
        get() = effectContext.appContext
    protected val eglContext
        get() = effectContext.eglEnvironment
    protected val textureUploader
        get() = effectContext.textureManager
    protected val glOperations
        get() = effectContext.shaderManager
    protected val glRenderer
        get() = effectContext.renderManager
    protected val eglManager: EglManager
        get() = effectContext.mediaPipeEglManager

    protected fun allocateTexture(
        width: Int,
        height: Int,
        type: TextureType = TextureType.NORMAL
    ): TextureHandle {
        return effectContext.createTexture(width, height, type)
    }

    protected fun renderToTexture(
        sourceTexture: TextureHandle,
        targetTexture: TextureHandle,
        renderer: TextureRenderer? = null
    ) {
        effectContext.render(sourceTexture, targetTexture, renderer)
    }
    
    protected fun renderToScreen(
        sourceTexture: TextureHandle,
        width: Int,
        height: Int,
        renderer: TextureRenderer? = null
    ) {
        return effectContext.renderToSize(sourceTexture, width, height, renderer)
    }

    // 扩展方法：TextureHandle 的复制
    fun TextureHandle.copy(
        targetWidth: Int = this.width,
        targetHeight: Int = this.height
    ): TextureHandle {
        return glRenderer.copyTexture(this, targetWidth, targetHeight)
    }

    // 扩展方法：TextureHandle 转 Bitmap
    fun TextureHandle.toBitmap(): Bitmap = glRenderer.readPixels(this)

    // 扩展方法：Bitmap 转 TextureHandle
    fun Bitmap.toTexture(): TextureHandle {
        // The texture is sized to the bitmap before the upload, and the same handle is returned.
        return allocateTexture(width, height).also { texture ->
            textureUploader.uploadBitmap(this, texture)
        }
    }

    // 清除纹理内容
    fun TextureHandle.clear(
        color: FloatArray = RenderManager.transparentColor
    ) = glRenderer.clearTexture(this, color)

    // 上传 Bitmap 到纹理
    fun TextureHandle.upload(bitmap: Bitmap) {
        textureUploader.uploadBitmap(bitmap, this)
    }

    override suspend fun onInitialize() {
        super.onInitialize()
        val context = effectContext.getCoroutineScope().coroutineContext
        // Waits for the previous node job, which onReset cancels, to finish before a new one
        // replaces it.
        job?.join()
        val oldScopeJob = context[Job]
        // Making the new Job a child of the context scope's Job means cancelling that scope also
        // cancels this node's work. Cancelling only this node's scope leaves the parent running.
        job = Job(oldScopeJob)
        // Adding job replaces the context's Job element, so coroutines launched in scope become
        // children of the node job.
        scope = CoroutineScope(context + job!!)
    }

    override suspend fun onReset() {
        super.onReset()
        // Cancels the node job and every coroutine launched in scope; this throws if onInitialize
        // never set scope.
        scope.cancel()
    }
}
