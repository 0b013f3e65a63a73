/*
 * Keeps the last game frame on screen across a pause. captureBeforePause copies the game surface
 * into a bitmap with PixelCopy. showBeforeStop, or a copy finishing after it, shows that bitmap
 * full size in an ImageView on top of the root layout, and onGameFrameRendered removes it once the
 * game draws again. Each copy is tagged with the generation returned by state.advance(), and its
 * result is dropped unless state.acknowledge accepts that generation.
 */
package com.cocos.lib.jalnelix

import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.PixelCopy
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.cocos.lib.runtime.CocosGameView

class GameResumeSnapshotOverlay(
    private val rootLayout: FrameLayout
) {

    /**
     * The PixelCopy callback and the work posted by onGameFrameRendered both run on this
     * main-looper handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val state = HandshakeState()
    private var snapshot: Bitmap? = null
    private var overlay: ImageView? = null

    fun captureBeforePause(gameView: CocosGameView) {
        val generation = state.advance()
        // Any earlier snapshot and overlay are removed and recycled before a new capture starts.
        clearSnapshot()
        val surface = gameView.holder.surface
        val pixelCopySupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        val hasLiveSurface = gameView.width > 0 &&
                gameView.height > 0 &&
                surface != null &&
                surface.isValid
        // PixelCopy needs API 24 (N) and a valid, non-empty surface; otherwise nothing is captured
        // and no overlay will appear.
        if (!pixelCopySupported || !hasLiveSurface) {
            Log.w(
                TAG,
                "skip capture generation=$generation sdk=${Build.VERSION.SDK_INT} " +
                    "pixelCopySupported=$pixelCopySupported viewSize=${gameView.width}x${gameView.height} " +
                    "surfaceValid=${surface != null && surface.isValid} shown=${gameView.isShown} " +
                    "attached=${gameView.isAttachedToWindow} visibility=${gameView.visibility}"
            )
            return
        }
        val bitmap = Bitmap.createBitmap(gameView.width, gameView.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(
            gameView.holder.surface,
            bitmap,
            PixelCopy.OnPixelCopyFinishedListener { result ->
                // A capture is kept only if it succeeded and is still the latest generation
                if (result != PixelCopy.SUCCESS || !state.acknowledge(generation)) {
                    bitmap.recycle()
                    Log.w(TAG, "drop capture generation=$generation result=$result")
                    return@OnPixelCopyFinishedListener
                }
                snapshot = bitmap
                // If showBeforeStop already ran before the copy finished, the snapshot is shown
                // now.
                if (state.isFinished()) {
                    showSnapshot()
                }
            },
            mainHandler
        )
    }

    fun showBeforeStop() {
        // Marked first so that a copy that is still in flight shows itself when it completes.
        state.markFinished()
        showSnapshot()
    }

    fun onGameFrameRendered() {
        // The clearing runs on the main thread, and only when state.consumeAcknowledged() returns
        // true.
        mainHandler.post {
            if (state.consumeAcknowledged()) {
                clearSnapshot()
            }
        }
    }

    fun clearForMemoryPressure() {
        // Drops any pending clearing work posted by onGameFrameRendered before the state is
        // invalidated.
        mainHandler.removeCallbacksAndMessages(null)
        state.invalidate()
        clearSnapshot()
    }

    fun release() {
        clearForMemoryPressure()
    }

    private fun showSnapshot() {
        val bitmap = snapshot ?: return
        // One ImageView is created and reused; -1 is MATCH_PARENT, and FIT_XY stretches the frame
        // to the full layout.
        val imageView = overlay ?: ImageView(rootLayout.context).apply {
            scaleType = ImageView.ScaleType.FIT_XY
            this@GameResumeSnapshotOverlay.overlay = this
            rootLayout.addView(this, FrameLayout.LayoutParams(-1, -1))
        }
        imageView.setImageBitmap(bitmap)
        imageView.bringToFront()
        imageView.visibility = View.VISIBLE
    }

    private fun clearSnapshot() {
        // The drawable is detached before the bitmap is recycled, so the view never draws a
        // recycled bitmap.
        overlay?.setImageDrawable(null)
        overlay?.let { view -> rootLayout.removeView(view) }
        overlay = null
        snapshot?.recycle()
        snapshot = null
    }

    companion object {
        private const val TAG = "GameResumeSnapshot"
    }
}
