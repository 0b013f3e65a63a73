/*
 * Plays a looping, muted video from a raw resource behind the loading screen, drawing it into a
 * TextureView that stays transparent over a white background until the first frame arrives. When
 * the texture becomes available, playback starts at once or after startDelayMs. The first
 * onSurfaceTextureUpdated makes the video visible and notifies the first-frame listener.
 * fadeOutAndRelease and releaseNow set the released flag, which blocks any later start or resume.
 * Destroying the surface only releases the player, so a new surface can start playback again.
 */
package com.cocos.lib.jalnelix

import android.content.Context
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout

class GameLoadingVideoBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), TextureView.SurfaceTextureListener {

    /**
     * The texture starts fully transparent so the white background shows until a decoded frame has
     * been drawn.
     */
    private val textureView = TextureView(context).apply {
        surfaceTextureListener = this@GameLoadingVideoBackgroundView
        alpha = 0f
        isOpaque = false
    }
    private var mediaPlayer: MediaPlayer? = null
    private var videoSurface: Surface? = null
    private var firstFrameRenderedListener: (() -> Unit)? = null
    private var hasRenderedFirstFrame = false
    private var released = false
    /**
     * Holds the texture while a delayed start is pending; it is cleared when the surface is
     * destroyed, so a start that fires late finds null and does nothing.
     */
    private var pendingSurfaceTexture: SurfaceTexture? = null
    private val startVideoRunnable = Runnable {
        pendingSurfaceTexture?.let { startVideo(it) }
    }
    /**
     * Read only in onSurfaceTextureAvailable, so it must be set before the texture becomes
     * available to have any effect.
     */
    var startDelayMs = 0L

    init {
        setBackgroundColor(Color.WHITE)
        addView(
            textureView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        )
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        pendingSurfaceTexture = surface
        if (startDelayMs > 0L) {
            // The runnable reads pendingSurfaceTexture when it runs, not the surface captured
            // here.
            postDelayed(startVideoRunnable, startDelayMs)
        } else {
            startVideo(surface)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself; the pending start is
     * removed first so it cannot run against a dead texture.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        removeCallbacks(startVideoRunnable)
        pendingSurfaceTexture = null
        releasePlayer()
        return true
    }

    /**
     * Called for every new frame; only the first one reveals the texture and fires the listener.
     */
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        if (!hasRenderedFirstFrame) {
            hasRenderedFirstFrame = true
            textureView.alpha = 1f
            firstFrameRenderedListener?.invoke()
        }
    }

    /**
     * A listener registered after the first frame is called immediately; passing null clears it.
     */
    fun setOnFirstFrameRenderedListener(listener: (() -> Unit)?) {
        firstFrameRenderedListener = listener
        if (hasRenderedFirstFrame) {
            listener?.invoke()
        }
    }

    fun pausePlayback() {
        mediaPlayer?.let {
            runCatching { it.pause() }
        }
    }

    fun resumePlayback() {
        // During a fade the player still exists, so this check keeps it from restarting after
        // release has begun.
        if (released) {
            return
        }
        mediaPlayer?.let { player ->
            runCatching { player.start() }
        }
    }

    /**
     * A second call skips the animation and calls onEnd at once. Otherwise the whole view fades to
     * transparent, and the player is released only when the fade ends.
     */
    fun fadeOutAndRelease(durationMs: Long = 160L, onEnd: (() -> Unit)? = null) {
        if (released) {
            onEnd?.invoke()
            return
        }
        released = true
        animate().cancel()
        removeCallbacks(startVideoRunnable)
        animate()
            .alpha(0f)
            .setDuration(durationMs)
            .withEndAction {
                releasePlayer()
                onEnd?.invoke()
            }
            .start()
    }

    fun releaseNow() {
        // When already released, for example during a fade, this frees the player at once; the
        // running fade is not cancelled and still calls its onEnd.
        if (released) {
            releasePlayer()
            return
        }
        released = true
        animate().cancel()
        removeCallbacks(startVideoRunnable)
        releasePlayer()
    }

    private fun startVideo(surfaceTexture: SurfaceTexture) {
        // Guards against a second start, for instance when both the delayed runnable and a new
        // texture arrive.
        if (released || mediaPlayer != null) {
            return
        }
        pendingSurfaceTexture = null
        hasRenderedFirstFrame = false
        textureView.alpha = 0f
        val resId = resources.getIdentifier(VIDEO_RES_NAME, "raw", context.packageName)
        // A missing resource gives id 0, so no video plays and the white background stays.
        if (resId == 0) {
            return
        }
        try {
            val surface = Surface(surfaceTexture)
            videoSurface = surface
            val player = MediaPlayer()
            // Assigned before setup so that releasePlayer frees the player and videoSurface on
            // failure.
            mediaPlayer = player
            resources.openRawResourceFd(resId).use { descriptor ->
                player.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
            }
            player.setSurface(surface)
            player.isLooping = true
            player.setVolume(0f, 0f)
            player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            // Preparation is asynchronous and may finish after a fade has begun, so start is
            // skipped once released.
            player.setOnPreparedListener { preparedPlayer ->
                if (!released) {
                    preparedPlayer.start()
                }
            }
            player.prepareAsync()
        } catch (e: Exception) {
            Log.w(TAG, "start loading video failed", e)
            releasePlayer()
        }
    }

    /**
     * Repeated calls only reset the alpha, because both fields are already null. Resetting
     * hasRenderedFirstFrame lets a later playback reveal itself and notify the listener again.
     */
    private fun releasePlayer() {
        mediaPlayer?.let {
            // stop throws IllegalStateException in some MediaPlayer states, such as before
            // preparation finishes, so its failure is ignored and release still runs.
            runCatching { it.stop() }
            it.release()
        }
        mediaPlayer = null
        videoSurface?.release()
        videoSurface = null
        hasRenderedFirstFrame = false
        textureView.alpha = 0f
    }

    companion object {
        private const val TAG = "GameLoadingVideoBg"
        private const val VIDEO_RES_NAME = "game_loading_bg"
    }
}
