/*
 * Passes the holder's surface to the fragment's primary output. On change or destroy, runBlocking
 * holds the callback thread until effectExecutor.awaitFrameCompletion(1000L) returns.
 */
package com.jalnelix.android.dance.ui.fragment

import android.view.SurfaceHolder
import kotlinx.coroutines.runBlocking

// ── SurfaceHolder 回调 ─────────────────────────────────────────────
class SurfaceCallback internal constructor(private val fragment: CameraFragment) : SurfaceHolder.Callback {
    override fun surfaceCreated(holder: SurfaceHolder) {
        fragment.primaryOutput.outputSurface = holder.surface
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        runBlocking {
            fragment.primaryOutput.outputSurface = holder.surface
            fragment.effectExecutor.awaitFrameCompletion(1000L)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Blocking matters here because the surface may be released once surfaceDestroyed returns.
        runBlocking {
            fragment.primaryOutput.outputSurface = null
            fragment.effectExecutor.awaitFrameCompletion(1000L)
        }
    }
}
