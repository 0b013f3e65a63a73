package com.jalnelix.android.dance.view

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View

/** A [SurfaceView] that maintains a specified aspect ratio with configurable [ScaleType]. */
class AspectSurfaceView @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): SurfaceView(context, attrs, defStyleAttr) {
    /** Defines how the view should be scaled to fit its bounds while maintaining aspect ratio. */
    enum class ScaleType {
        CENTER_CROP,
        FIT_CENTER,
        FIT_XY
    }

    /** Current scaling strategy. Changing this triggers a layout pass. */
    var scaleType: ScaleType = ScaleType.FIT_XY
        set(value) {
            // Layout is requested only on an actual change, so assigning the current type again
            // costs no measure pass.
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    /** Target aspect ratio (width/height). While not positive, the default measuring is used. */
    private var targetAspectRatio: Float = 0f

    /** Sets the target aspect ratio (width/height). Must be positive. Triggers a layout pass. */
    fun setAspectRatio(aspectRatio: Float) {
        // Zero is rejected as well as negatives, with IllegalArgumentException, so a call can
        // never put the view back on default measuring.
        require(aspectRatio > 0) { "AspectRatio cannot be negative" }
        targetAspectRatio = aspectRatio
        requestLayout()
    }

    /**
     * Sets the surface's fixed buffer dimensions.
     *
     * @param width Fixed surface width in pixels
     * @param height Fixed surface height in pixels
     */
    fun setFixedSurfaceSize(width: Int, height: Int) {
        // This sets only the buffer size. The system scales the buffer to whatever size onMeasure
        // gives the view.
        holder.setFixedSize(width, height)
    }

    /**
     * Calculates view dimensions while maintaining the configured aspect ratio.
     *
     * @param widthMeasureSpec Horizontal space requirements as imposed by the parent
     * @param heightMeasureSpec Vertical space requirements as imposed by the parent
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val aspectRatio = targetAspectRatio
        // The ratio stays 0 until setAspectRatio is called, so until then the parent's default
        // measuring applies.
        if (aspectRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val (width, height) = computeMeasuredSize(widthMeasureSpec, heightMeasureSpec, aspectRatio)
        setMeasuredDimension(width, height)
    }

    /**
     * Computes dimensions based on scale type and aspect ratio.
     *
     * @param widthMeasureSpec Original width measure spec
     * @param heightMeasureSpec Original height measure spec
     * @return Pair of (width, height) for the current scale type
     */
    private fun computeMeasuredSize(widthMeasureSpec: Int, heightMeasureSpec: Int, aspectRatio: Float): Pair<Int, Int> {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        // This is the ratio of the available space. A zero height gives Infinity, or NaN when both
        // sides are zero, and either way the comparisons below are false.
        val widthModeSize = widthSize.toFloat() / heightSize
        return when (scaleType) {
            ScaleType.FIT_XY -> Pair(widthSize, heightSize)
            ScaleType.FIT_CENTER -> {
                // For a 1080x1920 space and a ratio of 16/9, FIT_CENTER gives 1080x607 and
                // CENTER_CROP gives 3413x1920.
                if (aspectRatio > widthModeSize) Pair(widthSize, (widthSize / aspectRatio).toInt())
                else Pair((heightSize * aspectRatio).toInt(), heightSize)
            }
            ScaleType.CENTER_CROP -> {
                if (aspectRatio > widthModeSize) Pair((heightSize * aspectRatio).toInt(), heightSize)
                else Pair(widthSize, (widthSize / aspectRatio).toInt())
            }
        }
    }
}
