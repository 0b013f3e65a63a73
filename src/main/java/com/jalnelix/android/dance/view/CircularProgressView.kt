package com.jalnelix.android.dance.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.jalnelix.android.dance.util.dp2px

/** A simple view that draws its progress as an arc over a circular track. */
class CircularProgressView @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    /** Paint used to draw the progress track. */
    private val trackPaint: Paint
    /** Paint used to draw the progress arc. */
    private val progressPaint: Paint
    /** Bounds of the track and progress arcs, inset by half the stroke width. */
    private val arcBounds = RectF()
    /** Highest progress. */
    private val maxProgress = 100
    /** Current progress, clamped to 0..maxProgress. */
    var progress: Int = 0
        set(value) {
            // Out-of-range values are clamped rather than rejected: 150 stores 100 and -5 stores
            // 0. Every assignment redraws, even when the value is unchanged.
            val safeProgress = value.coerceIn(0, maxProgress)
            field = safeProgress
            invalidate()
        }

    init {
        trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = context.dp2px(4f)
            // 0xFF404040 exceeds Int.MAX_VALUE, so the literal is a Long. toInt() keeps the ARGB
            // bits as the negative Int that Paint expects.
            color = 0xFF404040.toInt()
            strokeCap = Paint.Cap.ROUND
        }

        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = context.dp2px(4f)
            color = 0xFFFFFFFF.toInt()
            strokeCap = Paint.Cap.ROUND
        }
    }

    /** Draws the full track and, clockwise from the top, the arc for the current progress. */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is centred on the path, so insetting by half its width keeps it inside the
        // view. A 4dp stroke gives a 2dp inset.
        val borderWidth = trackPaint.strokeWidth / 2
        arcBounds.set(
            borderWidth,
            borderWidth,
            width - borderWidth.toFloat(),
            height - borderWidth.toFloat(),
        )
        // Draw background circle
        canvas.drawArc(arcBounds, 0f, 360f, false, trackPaint)
        // Draw progress
        if (progress > 0) {
            val sweepAngle = (progress.toFloat() / maxProgress) * 360f
            // -90° is twelve o'clock and positive sweeps run clockwise. Progress 25 gives 90°,
            // which ends at three o'clock.
            canvas.drawArc(
                arcBounds,
                -90f,
                sweepAngle,
                false,
                progressPaint,
            )
        }
    }

    /** Measures a square using the smaller of the given width and height. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both sides take the smaller spec size, so 200x300 gives 200x200.
        val measuredSize = MeasureSpec.getSize(widthMeasureSpec).coerceAtMost(MeasureSpec.getSize(heightMeasureSpec))
        setMeasuredDimension(measuredSize, measuredSize)
    }
}
