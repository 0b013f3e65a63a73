/*
 * Renders a view that a delegate supplies off screen, saves it as a JPEG and returns the file
 * path. captureSuspend fills in a default output directory and file name, then moves to a newly
 * created handler thread. There renderToFile builds the view in a context with rescaled density,
 * measures it at its natural size, draws it into a bitmap and writes the file. The delegate
 * creates, prepares and finally releases the view, in that order.
 */
package com.jalnelix.android.lib.media.util

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread
import com.jalnelix.android.lib.instrument.thread.ShadowThread
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.asCoroutineDispatcher

object VShot {

    interface ViewDelegate {
        fun createView(context: Context): View
        fun prepareView(view: View)
        fun releaseView(view: View)
    }

    /**
     * The fields are mutable so captureSuspend can fill in defaults. quality goes straight to
     * Bitmap.compress, which takes 0 to 100, and a null or non-positive targetWidth leaves the
     * density unchanged.
     */
    data class Config(
        var targetWidth: Int? = null,
        var designWidth: Int = 375,
        var outputDir: File? = null,
        var fileName: String? = null,
        var quality: Int = 100
    )

    suspend fun captureSuspend(
        context: Context,
        delegate: ViewDelegate,
        configure: Config.() -> Unit = {}
    ): String {
        val config = Config().apply(configure)
        val safeContext = context

        // Defaults to a vshot folder under the external cache, and falls back to the internal
        // cache when externalCacheDir is null.
        if (config.outputDir == null) {
            config.outputDir = File(
                safeContext.externalCacheDir ?: safeContext.cacheDir,
                "vshot"
            )
        }

        if (config.fileName == null) {
            config.fileName = "shot_${System.currentTimeMillis()}.jpg"
        }

        return runOnHandlerThread {
            renderToFile(safeContext, delegate, config)
        }
    }

    private fun renderToFile(
        context: Context,
        delegate: ViewDelegate,
        config: Config
    ): String {
        // The view is created with the scaled context so that its dp and sp sizes resolve at the
        // target density.
        val renderContext = createScaledContext(context, config)
        val rootContainer = FrameLayout(renderContext)
        val customView = delegate.createView(renderContext)

        // releaseView runs in finally, so the delegate gets the view back even when preparing,
        // drawing or writing fails.
        try {
            delegate.prepareView(customView)
            rootContainer.addView(customView)
            layoutView(rootContainer)

            // A view that measures to zero width or height gives no bitmap and aborts the capture
            // here.
            val bitmap = drawToBitmap(rootContainer) ?: throw RuntimeException("Failed to render bitmap")

            val outputDir = config.outputDir
            // fileName cannot be null here, because captureSuspend sets it before rendering.
            val outputFile = File(outputDir, config.fileName!!)
            outputFile.parentFile?.let { parent ->
                if (!parent.exists()) {
                    parent.mkdirs()
                }
            }

            FileOutputStream(outputFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, config.quality, out)
                out.flush()
            }

            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }

            return outputFile.absolutePath
        } finally {
            delegate.releaseView(customView)
        }
    }

    private suspend fun <T> runOnHandlerThread(block: () -> T): T {
        // A new thread is created for each capture, and its name includes nanoTime.
        val handlerThread = ShadowHandlerThread.newHandlerThread(
            "vshot-${System.nanoTime()}",
            "\u200bcom.jalnelix.android.lib.media.util.VShot"
        )
        ShadowThread.setThreadName(handlerThread, "\u200bcom.jalnelix.android.lib.media.util.VShot").start()
        // The caller suspends until block finishes on the new thread; quitSafely in finally stops
        // the looper after success or failure.
        return try {
            val handler = Handler(handlerThread.looper)
            withContext(handler.asCoroutineDispatcher()) {
                block()
            }
        } finally {
            handlerThread.quitSafely()
        }
    }

    private fun layoutView(view: View) {
        // UNSPECIFIED in both directions lets the view take whatever size it asks for, since no
        // screen limits it.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    private fun drawToBitmap(view: View): Bitmap? {
        val width = view.width
        val height = view.height
        if (width <= 0 || height <= 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    // Rescales density so that designWidth dp spans targetWidth pixels.
    private fun createScaledContext(context: Context, config: Config): Context {
        val targetWidth = config.targetWidth
        if (targetWidth == null || targetWidth <= 0) {
            return context
        }

        // For targetWidth 1080 and designWidth 375 the scale is 2.88, and densityDpi becomes 460
        // after 460.8 is truncated; density keeps the exact 2.88, so 375 times 2.88 gives 1080.
        val scale = targetWidth.toFloat() / config.designWidth
        val targetDensity = (DisplayMetrics.DENSITY_DEFAULT * scale).toInt()
        val newConfig = Configuration(context.resources.configuration)
        newConfig.densityDpi = targetDensity
        newConfig.screenWidthDp = config.designWidth
        newConfig.smallestScreenWidthDp = config.designWidth
        newConfig.fontScale = 1.0f
        val scaledContext = context.createConfigurationContext(newConfig)

        // The display metrics are overwritten too. scaledDensity equals density and fontScale is
        // 1, so text scales like dp and ignores the user's font size setting.
        scaledContext.resources.displayMetrics.apply {
            density = scale
            scaledDensity = scale
            densityDpi = targetDensity
            widthPixels = targetWidth
            xdpi = targetDensity.toFloat()
            ydpi = targetDensity.toFloat()
        }

        return scaledContext
    }
}
