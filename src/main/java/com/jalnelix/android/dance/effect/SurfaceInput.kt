/*
 * Feeds frames from a SurfaceTexture into the effect graph. Each execute call keeps an OES texture
 * sized to the input and reattaches the surface when the surface object changes. It then latches
 * the newest image and draws it, through the surface's transform matrix, into a newly allocated
 * texture that is sent on secondaryPort.
 */
package com.jalnelix.android.dance.effect

import android.graphics.SurfaceTexture
import com.jalnelix.android.dance.effect.node.FrameNode
import com.jalnelix.android.dance.effect.node.createProperty
import com.jalnelix.android.dance.effect.opengl.Matrix4x4
import com.jalnelix.android.dance.effect.opengl.TextureHandle
import com.jalnelix.android.dance.effect.opengl.TextureRenderer
import com.jalnelix.android.dance.effect.opengl.TextureType
import com.jalnelix.android.dance.util.Log

/**
 *  OpenGL ES surface texture input
 */
class SurfaceInput private constructor()
    : VideoEffect() {

    var inputSurface by createProperty<SurfaceTexture?>()
    var inputWidth by nonNullProperty(initialValue = 1)
    var inputHeight by nonNullProperty(initialValue = 1)
    var rotationDegrees by nonNullProperty(initialValue = 0)

    /**
     * Reused every frame as the buffer the surface's transform matrix is copied into.
     */
    private val glHelper = Matrix4x4.createFlipped()

    private val textureRelay = addFactory(
        { (w, h): Pair<Int, Int> -> allocateTexture(w, h, TextureType.OES) },
        { texture: TextureHandle -> texture.release() }
    )
    private val surfaceRelay = addDefaultFactory<SurfaceTexture?>()

    /**
     * A rotation that is not a multiple of 180 swaps the sides, e.g. 1920x1080 at 90 degrees gives
     * 1080 wide and 1920 high.
     */
    private val orientedWidth: Int get() = if (rotationDegrees % 180 != 0) inputHeight else inputWidth
    private val orientedHeight: Int get() = if (rotationDegrees % 180 != 0) inputWidth else inputHeight

    override suspend fun execute(frame: FrameNode) {
        textureRelay.acquire(inputWidth to inputHeight)

        val targetHandle = textureRelay.requireValue()

        // A true result is handled as a new surface, which needs attaching to the OES texture.
        if (surfaceRelay.acquire(inputSurface)) {
            Log.debug(TAG, "Surface changed, reattaching to GL context")
            runCatching {
                // A SurfaceTexture attaches to one context at a time, so it is detached first; a
                // failure is only logged and the attach is still tried.
                inputSurface?.detachFromGLContext()
            }.exceptionOrNull()?.let {
                Log.warn(TAG, "Failed to detach surface from GL context", it)
            }

            runCatching {
                inputSurface?.attachToGLContext(targetHandle.id)
            }.exceptionOrNull()?.let {
                Log.error(TAG, "Failed to attach surface to GL context", it)
            }
        }

        // Latch the latest frame from the surface into the texture
        runCatching {
            inputSurface?.updateTexImage()
        }.exceptionOrNull()?.let {
            Log.warn(TAG, "Failed to update texture image", it)
        }

        // With no surface, the matrix keeps its earlier values, which start as the flipped matrix.
        inputSurface?.getTransformMatrix(glHelper.values)

        val outHandle = allocateTexture(orientedWidth, orientedHeight)
        renderToTexture(targetHandle, outHandle, TextureRenderer().setMvpMatrix(glHelper))

        frame.sendValue(secondaryPort, outHandle)
    }

    companion object {
        private const val TAG = "SurfaceInput"

        fun create(): SurfaceInput {
            return SurfaceInput()
        }
    }
}
