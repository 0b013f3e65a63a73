/*
 * Builds a fixed five-colour purple-to-blue linear gradient as a bitmap and installs it as a
 * view's background. The View extension registers a one-shot layout listener, because the bitmap
 * needs the view's size in pixels. Once the view has a non-zero size, the listener removes itself,
 * converts the corner radius from dp to pixels and calls createPurpleGradient, which hands the
 * drawing to the private bitmap builder. The background is sized once, so later size changes of
 * the view are not redrawn.
 */
package com.jalnelix.android.wdb.my.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewTreeObserver

object GradientBackgrounds {

    /**
     * radius is in dp. Nothing is drawn until a layout pass gives the view a non-zero width and
     * height.
     */
    fun View.setPurpleVipButtonBg(radius: Float = 15f) {
        viewTreeObserver.addOnGlobalLayoutListener(
            BackgroundLayoutListener(this, radius)
        )
    }

    // Applies the gradient once the view has been laid out and its size is known.
    class BackgroundLayoutListener(
        private val view: View,
        private val radiusDp: Float
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Zero-size passes are ignored and the listener stays registered, so it tries again on
            // the next layout.
            if (view.width <= 0 || view.height <= 0) return
            // The listener is removed before drawing so that later layout passes do not rebuild
            // the bitmap.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // For example, 15 dp on a density-3 screen gives a 45 px corner radius.
            val radius = radiusDp * view.resources.displayMetrics.density
            view.background = createPurpleGradient(
                view.width,
                view.height,
                radius
            )
        }
    }

    /**
     * Colours and stop positions pair up by index, and the gradient runs left to right (angle 0)
     * across the given pixel size.
     */
    @JvmStatic
    fun createPurpleGradient(width: Int, height: Int, cornerRadius: Float = 0f): Drawable {
        val colors = intArrayOf(
            Color.parseColor("#B239FD"),
            Color.parseColor("#B33AFD"),
            Color.parseColor("#805AFE"),
            Color.parseColor("#9B6BFF"),
            Color.parseColor("#64AEF1")
        )
        // Stops rise from 0 to 1. Their count must equal the colour count or the builder throws.
        val positions = floatArrayOf(0f, 0.0908f, 0.351f, 0.7953f, 1f)
        return createGradientBitmapDrawable(width, height, colors, positions, cornerRadius, angle = 0f)
    }

    /**
     * Throws IllegalArgumentException for a non-positive size or for mismatched arrays, before any
     * bitmap is allocated.
     */
    private fun createGradientBitmapDrawable(
        width: Int,
        height: Int,
        colors: IntArray,
        positions: FloatArray,
        cornerRadius: Float,
        angle: Float
    ): Drawable {
        require(width > 0 && height > 0) { "Width and height must be positive" }
        require(colors.size == positions.size) { "Colors and positions arrays must have same length" }

        // Only the exact angles 0, 90, 180 and 270 are honoured: 0 runs left to right, 90 top to
        // bottom, 180 right to left and 270 bottom to top. Any other value falls back to left to
        // right.
        val coords = when (angle) {
            0f -> floatArrayOf(0f, 0f, width.toFloat(), 0f)
            90f -> floatArrayOf(0f, 0f, 0f, height.toFloat())
            180f -> floatArrayOf(width.toFloat(), 0f, 0f, 0f)
            270f -> floatArrayOf(0f, height.toFloat(), 0f, 0f)
            else -> floatArrayOf(0f, 0f, width.toFloat(), 0f)
        }
        val (x0, y0, x1, y1) = coords

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val shader = LinearGradient(
            x0, y0, x1, y1,
            colors,
            positions,
            Shader.TileMode.CLAMP
        )
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.shader = shader
        }

        // With a positive radius, the corners outside the rounded rectangle stay transparent,
        // since a new ARGB_8888 bitmap starts fully transparent.
        if (cornerRadius > 0f) {
            val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        } else {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        }

        return BitmapDrawable(null, bitmap)
    }
}
