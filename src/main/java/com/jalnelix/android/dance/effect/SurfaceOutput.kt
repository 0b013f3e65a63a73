/*
 * Draws each frame's input texture to a caller-supplied Surface through an EGL window surface,
 * then hands the same input texture on through secondaryPort. The window surface is re-acquired
 * from outputSurface on every execute. When no surface results, the frame is passed through and
 * the timestamp base is cleared. Otherwise updateViewport builds a scale matrix for the chosen
 * ScaleType, and the texture is drawn. The frame is then stamped with a presentation time relative
 * to the first drawn frame, and the buffers are swapped.
 */
package com.jalnelix.android.dance.effect

import android.view.Surface
import com.jalnelix.android.dance.effect.egl.EglSurface
import com.jalnelix.android.dance.effect.node.FrameNode
import com.jalnelix.android.dance.effect.node.valueProperty
import com.jalnelix.android.dance.effect.opengl.Matrix4x4
import com.jalnelix.android.dance.effect.opengl.TextureRenderer
import com.jalnelix.android.dance.util.Log

/**
 * Video effect that renders its input texture to an output [Surface] and
 * passes the input texture on to downstream nodes.
 */
class SurfaceOutput : VideoEffect() {

    enum class ScaleType {
        FIT_CENTER,
        CENTER_CROP
    }

    companion object {
        private const val TAG = "SurfaceOutput"

        fun create(): SurfaceOutput {
            return SurfaceOutput()
        }
    }


    var outputSurface: Surface? by nullableProperty()
    var scaleType: ScaleType by valueProperty(initialValue = ScaleType.FIT_CENTER)

    /**
     * The factory turns the Surface passed to acquire into an EGL window surface, using the
     * context's display config and surface factory; release is handed that EGL surface to free it.
     */
    private val windowSurfaceHolder = addFactory(
        factory = { surface: Surface? ->
            EglSurface.Factory.create(
                effectContext.eglDisplayConfig,
                effectContext.eglSurfaceFactory,
                surface!!,
            )
        },
        release = {
            it.release()
        }
    )

    /**
     * Holds the first drawn frame's id scaled by 1_000_000; presentation times are measured from
     * it, so output starts at 0.
     */
    private var baseTimestamp: Long? = null

    /**
     * This one matrix is reused: updateViewport resets and returns the same instance on every
     * call.
     */
    private val viewport = Matrix4x4.createIdentity()

    private fun updateViewport(
        inputWidth: Int,
        inputHeight: Int,
        surfaceWidth: Int,
        surfaceHeight: Int,
        scaleType: ScaleType
    ): Matrix4x4 {
        viewport.setIdentity()
        // Any non-positive size leaves the identity matrix, meaning no scaling, and avoids
        // dividing by zero below.
        if (inputWidth <= 0 || inputHeight <= 0 || surfaceWidth <= 0 || surfaceHeight <= 0) {
            return viewport
        }

        val inputRatio = inputWidth.toFloat() / inputHeight.toFloat()
        val surfaceRatio = surfaceWidth.toFloat() / surfaceHeight.toFloat()

        when (scaleType) {
            ScaleType.FIT_CENTER -> {
                // When the input is wider than the surface, full width is kept and the height
                // shrinks; for example, 1920x1080 on 1080x1920 gives 1080*(1080/1920)/1920 ≈
                // 0.316.
                if (inputRatio > surfaceRatio) {
                    val visibleHeightRatio = inputHeight.toFloat() * (surfaceWidth.toFloat() / inputWidth.toFloat()) / surfaceHeight.toFloat()
                    viewport.scale(1f, visibleHeightRatio, 1f)
                } else {
                    val visibleWidthRatio = inputWidth.toFloat() * (surfaceHeight.toFloat() / inputHeight.toFloat()) / surfaceWidth.toFloat()
                    viewport.scale(visibleWidthRatio, 1f, 1f)
                }
            }

            ScaleType.CENTER_CROP -> {
                // When the input is wider, full height is kept and the width scale goes above 1,
                // so the sides fall outside; for example, 1920x1080 on 1080x1080 gives
                // 1920*(1080/1080)/1080 ≈ 1.78.
                if (inputRatio > surfaceRatio) {
                    val visibleWidthRatio = inputWidth.toFloat() * (surfaceHeight.toFloat() / inputHeight.toFloat()) / surfaceWidth.toFloat()
                    viewport.scale(visibleWidthRatio, 1f, 1f)
                } else {
                    val visibleHeightRatio = inputHeight.toFloat() * (surfaceWidth.toFloat() / inputWidth.toFloat()) / surfaceHeight.toFloat()
                    viewport.scale(1f, visibleHeightRatio, 1f)
                }
            }
        }

        return viewport
    }

    override suspend fun execute(frameNode: FrameNode) {
        // Acquired on every frame with the current outputSurface value.
        windowSurfaceHolder.acquire(outputSurface)

        if (windowSurfaceHolder.value == null) {
            Log.debug(TAG, "No output surface available, passing through input texture")
            // Clearing the base makes the next drawn frame restart presentation time at 0.
            baseTimestamp = null
            frameNode.shareValue(secondaryPort, inputTexture(frameNode))
            return
        }

        try {
            val outputSurface = windowSurfaceHolder.requireValue()
            // The window surface is made current before drawing, so the draw and swap target it.
            eglContext.makeCurrent(outputSurface)
            val inputTexture = inputTexture(frameNode)
            val transformMatrix = updateViewport(
                inputTexture.width,
                inputTexture.height,
                outputSurface.width,
                outputSurface.height,
                scaleType
            )
            renderToScreen(
                inputTexture,
                outputSurface.width,
                outputSurface.height,
                TextureRenderer().setTextureMatrix(transformMatrix)
            )
            if (baseTimestamp == null) {
                baseTimestamp = frameNode.frameId * 1_000_000
            }
            // For example, with the base set at frame 10, frame 13 gets 3_000_000.
            val timestamp = (frameNode.frameId * 1_000_000) - baseTimestamp!!
            outputSurface.setPresentationTime(timestamp)
            outputSurface.swapBuffers()
        } catch (t: Throwable) {
            Log.debug(TAG, "renderToScreen fail", t)
        }
        // The input texture is forwarded whether or not drawing succeeded.
        frameNode.shareValue(secondaryPort, inputTexture(frameNode))
    }

}
