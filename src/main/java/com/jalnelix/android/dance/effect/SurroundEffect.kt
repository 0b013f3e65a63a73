/*
 * Plays a looping video through a MediaPlayer into an external OES texture and composites it over
 * each frame's input texture, optionally guided by a mask. onInitialize sets the data source and
 * suspends in awaitPrepared until PrepareListener creates the video texture, SurfaceTexture and
 * Surface and starts playback, or until an error ends the wait with an exception. execute then
 * latches the newest video frame and its transform, and renders input, video and mask into a new
 * texture sent to the output port. The lateinit fields are set only during preparation, so
 * onInitialize must succeed before execute or onReset runs.
 */
package com.jalnelix.android.dance.effect

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import com.jalnelix.android.dance.effect.node.FrameNode
import com.jalnelix.android.dance.effect.node.createProperty
import com.jalnelix.android.dance.effect.opengl.Matrix4x4
import com.jalnelix.android.dance.effect.opengl.TextureHandle
import com.jalnelix.android.dance.effect.opengl.TextureRenderer
import com.jalnelix.android.dance.effect.opengl.TextureType
import com.jalnelix.android.dance.util.Log
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Draws a looping video over the input texture. The video carries its colour in the left half
 * and its alpha in the right half; an optional mask texture keeps the input in front where it is set.
 */
class SurroundEffect : VideoEffect() {
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var surfaceTexture: SurfaceTexture
    private lateinit var surface: Surface
    private lateinit var videoTexture: TextureHandle
    /**
     * Optional mask input; a null value sets uMaskEnable to 0 so the output is just the composite.
     */
    private val maskNode = addInputPort<TextureHandle?>("mask")
    /**
     * Has no default and is read only in onInitialize, so later changes do not reload the video.
     */
    private val videoPathDelegate = createProperty<String>()

    /**
     * Drives uUseMaskControl; when true, video pixels are hidden wherever the mask's red channel
     * is about zero.
     */
    private val enableMaskVideoDelegate = createProperty(defaultValue = false)

    var videoPath by videoPathDelegate
    var enableMaskVideo by enableMaskVideoDelegate
    /**
     * Its values are overwritten by getTransformMatrix in each execute before being used.
     */
    private val matrix = Matrix4x4.createFlipped()

    override suspend fun onInitialize() {
        super.onInitialize()
        mediaPlayer = MediaPlayer().apply {
            isLooping = true
        }

        // Reads the delegated property once so the prefix check and the substring use the same
        // value.
        val videoPath = videoPath
        try {
            if (videoPath.startsWith("asset://")) {
                // The player gets the descriptor with the asset's offset and length, and use
                // closes the AssetFileDescriptor once setDataSource returns.
                androidContext.assets.openFd(videoPath.substring("asset://".length)).use { assetFd ->
                    mediaPlayer.setDataSource(
                        assetFd.fileDescriptor,
                        assetFd.startOffset,
                        assetFd.length
                    )
                }
            } else {
                mediaPlayer.setDataSource(videoPath)
            }

            awaitPrepared()
        } catch (e: Throwable) {
            // Cleans up after any failure, including cancellation of the wait; the isInitialized
            // checks are needed because these objects exist only if onPrepared got far enough to
            // create them.
            mediaPlayer.release()
            if (this::surface.isInitialized) surface.release()
            if (this::surfaceTexture.isInitialized) surfaceTexture.release()
            if (this::videoTexture.isInitialized) videoTexture.release()
            throw e
        }
    }

    override suspend fun execute(node: FrameNode) {
        try {
            // Latches the newest decoded frame; a failure is swallowed so the frame still renders
            // with the previously latched video image.
            surfaceTexture.updateTexImage()
        } catch (_: Exception) {
            // ignore error
        }
        surfaceTexture.getTransformMatrix(matrix.values)
        // The result always matches the input's size, whatever the video's resolution.
        val resultTexture = allocateTexture(inputTexture(node).width, inputTexture(node).height)
        val maskTexture = node[maskNode]

        renderToTexture(
            inputTexture(node),
            resultTexture,
            TextureRenderer {
                // Video and mask use texture units 1 and 2.
                program.setTexture(VIDEO_TEXTURE_UNIFORM, videoTexture,1)
                if (maskTexture != null) {
                    program.setTexture(MASK_TEXTURE_UNIFORM, maskTexture,2)
                }
                program.setUniform(MASK_ENABLE_UNIFORM, if (maskTexture != null) 1f else 0f)
                program.setUniform(VIDEO_MATRIX_UNIFORM, matrix)
                program.setUniform(USE_MASK_CONTROL_UNIFORM, if (!enableMaskVideo) 0f else 1f)
            }
                .setFragmentShader(
                    FRAGMENT_SHADER
                )
        )

        node.sendValue(outputPort(), resultTexture)
    }

    /**
     * Stops playback before releasing the player, then frees the surface chain and texture built
     * in onPrepared.
     */
    override suspend fun onReset() {
        mediaPlayer.stop()
        mediaPlayer.release()
        surfaceTexture.release()
        surface.release()
        videoTexture.release()
        super.onReset()
    }

    /**
     * Finishes preparation: allocates an OES texture at the video's size, wraps it in a
     * SurfaceTexture and Surface, routes decoder output there and starts playback before resuming
     * the suspended initializer. Any exception becomes a RuntimeException on the continuation.
     */
    private class PrepareListener(
        private val mediaPlayer: MediaPlayer,
        private val continuation: CancellableContinuation<Unit>,
        private val effect: SurroundEffect
    ) : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer) {
            // A wait that was cancelled or already resumed by an error is ignored, so no resources
            // are created for it.
            if (!continuation.isActive) return
            try {
                val width = mp.videoWidth
                val height = mp.videoHeight
                effect.videoTexture = effect.allocateTexture(width, height, TextureType.OES)
                effect.surfaceTexture = SurfaceTexture(effect.videoTexture.id)
                effect.surface = Surface(effect.surfaceTexture)
                mediaPlayer.setSurface(effect.surface)
                mediaPlayer.start()
                continuation.resume(Unit)
            } catch (e: Exception) {
                Log.error(TAG, "Failed to prepare video texture", e)
                continuation.resumeWithException(RuntimeException("MediaPlayer Failed to prepare video texture"))
            }
        }
    }

    /**
     * Logs the error and fails the pending wait if it is still active; returning true marks the
     * error handled so MediaPlayer does not go on to call its completion listener.
     */
    private class ErrorListener(
        private val continuation: CancellableContinuation<Unit>,
        private val effect: SurroundEffect
    ) : MediaPlayer.OnErrorListener {
        override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            Log.error(TAG, "MediaPlayer error: what=$what, extra=$extra")
            if (continuation.isActive) {
                continuation.resumeWithException(RuntimeException("MediaPlayer error: what=$what, extra=$extra"))
            }
            return true
        }
    }

    /**
     * Await for player prepared
     */
    private suspend fun awaitPrepared() = suspendCancellableCoroutine<Unit> { continuation ->
        mediaPlayer.setOnPreparedListener(
            PrepareListener(
                mediaPlayer,
                continuation,
                this
            )
        )

        mediaPlayer.setOnErrorListener(
            ErrorListener(
                continuation,
                this
            )
        )

        // Both listeners are set before prepareAsync so no callback can be missed.
        mediaPlayer.prepareAsync()
    }

    companion object {
        private const val TAG = "SurroundEffect"
        private const val VIDEO_TEXTURE_UNIFORM = "uVideoTexture"
        private const val MASK_TEXTURE_UNIFORM = "uMaskTexture"
        private const val MASK_ENABLE_UNIFORM = "uMaskEnable"
        private const val VIDEO_MATRIX_UNIFORM = "uVideoMatrix"
        private const val USE_MASK_CONTROL_UNIFORM = "uUseMaskControl"

        /**
         * Colour comes from the video's left half and alpha from the red channel of its right
         * half: videoCoord.x = 0.4 samples x = 0.2 for colour and x = 0.7 for alpha. The input is
         * blended over opaque black, then the video over that with src + dst·(1 − src.a). With a
         * mask present, the final colour mixes composite and raw input by the mask's red value, so
         * mask 1 shows only the input and 0 only the composite.
         */
        private const val FRAGMENT_SHADER = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            uniform samplerExternalOES uVideoTexture;
            uniform sampler2D uTexture;
            uniform sampler2D uMaskTexture;
            uniform float uMaskEnable;
            uniform mat4 uVideoMatrix;
            uniform float uUseMaskControl;
            varying vec2 vTexCoord;
            
            
            vec4 blend(vec4 dst, vec4 src) {
                return src + dst * (1.0 - src.a);
            }
            
            void main() {
                vec2 texCoord = vTexCoord;
                // 先做矩阵变换
                vec4 videoCoord = uVideoMatrix * vec4(texCoord, 0.0, 1.0);

                // 用变换后的videoCoord采样
                vec4 leftColor = texture2D(uVideoTexture, vec2(videoCoord.x * 0.5, videoCoord.y));
                vec4 rightColor = texture2D(uVideoTexture, vec2(0.5 + videoCoord.x * 0.5, videoCoord.y));
                vec4 videoColor = vec4(leftColor.rgb, rightColor.r);
                
                vec4 srcColor = texture2D(uTexture, texCoord);
                float maskColor = texture2D(uMaskTexture, texCoord).r;
               
                float videoMaskStep = step(0.0001, maskColor);
                videoColor = videoColor * mix(1.0, videoMaskStep, uUseMaskControl);
                
                vec4 dstColor = vec4(vec3(0.0),1.0);
                dstColor = blend(dstColor,srcColor);
                dstColor = blend(dstColor,videoColor);
                
                float fgMaskStep =maskColor*uMaskEnable;
                vec4 bgColor = dstColor*(1.0-fgMaskStep);
                vec4 fgColor = srcColor*fgMaskStep;
                gl_FragColor =  bgColor+fgColor;
                   
            }
        """

        /**
         * Returns a new instance with no video path set; one must be assigned before
         * initialization.
         */
        fun create(): SurroundEffect {
            return SurroundEffect()
        }
    }

}
