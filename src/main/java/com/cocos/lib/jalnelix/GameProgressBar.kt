/*
 * Draws a pill-shaped horizontal progress bar. The track is drawn first, then a gradient fill
 * clipped to the progress width with diagonal stripes and a top highlight over it, and a border
 * last. The gradients depend on the view height, so they are rebuilt in onSizeChanged rather than
 * in onDraw.
 */
package com.cocos.lib.jalnelix

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class GameProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var _progress: Int = 0

    private var _max: Int = 100

    /**
     * Clamped against the max in effect at assignment, so set max before progress.
     */
    var progress: Int
        get() = _progress
        set(value) {
            _progress = value.coerceIn(0, _max)
            invalidate()
        }

    var max: Int
        get() = _max
        set(value) {
            // At least 1, because onDraw divides by it.
            _max = value.coerceAtLeast(1)
            invalidate()
        }

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#CC4D1219")
    }
    
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.BLACK
        // A 2 dp stroke converted to pixels.
        strokeWidth = 2f * resources.displayMetrics.density
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val stripePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(102, 255, 255, 255)
        style = Paint.Style.FILL
    }
    private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val rect = RectF()
    private val clipPath = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // With zero height, the shaders from an earlier size are kept.
        if (h > 0) {
            val height = h.toFloat()
            progressPaint.shader = LinearGradient(
                0f, 0f, 0f, height,
                Color.parseColor("#FFB5C7"),
                Color.parseColor("#FF3243"),
                Shader.TileMode.CLAMP
            )
            // The highlight fades from translucent white to transparent over the top 60% of the
            // height.
            highlightPaint.shader = LinearGradient(
                0f, 0f, 0f, height * 0.6f,
                Color.argb(107, 255, 255, 255),
                Color.TRANSPARENT,
                Shader.TileMode.CLAMP
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // Half the height gives fully semicircular ends.
        val radius = h / 2f

        // 1. Draw Track
        rect.set(0f, 0f, w, h)
        canvas.drawRoundRect(rect, radius, radius, trackPaint)

        // 2. Draw Progress
        val currentWidth = _progress * w / _max

        if (currentWidth > 0) {
            // Clip to progress width but keep rounded corners
            rect.set(0f, 0f, currentWidth, h)
            clipPath.reset()
            // Stripes and the highlight are clipped to this rounded shape, so they never spill
            // past the fill's rounded end.
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW)
            
            canvas.save()
            canvas.clipPath(clipPath)

            // Draw main progress color
            canvas.drawRoundRect(rect, radius, radius, progressPaint)

            // Draw Stripes (covering the track/fill)
            val density = resources.displayMetrics.density
            // Stripes repeat every 31 dp and each is 10 dp wide.
            val totalStride = 31 * density
            val stripeWidth = 10 * density
            
            // Draw stripes diagonally
            var x = -h
            while (x < currentWidth + h) {
                val path = Path()
                path.moveTo(x, 0f)
                path.lineTo(x + stripeWidth, 0f)
                path.lineTo(x + stripeWidth - h, h)
                path.lineTo(x - h, h)
                path.close()
                canvas.drawPath(path, stripePaint)
                
                x += totalStride
            }

            // Draw Top Highlight
            canvas.drawRoundRect(rect, radius, radius, highlightPaint)

            canvas.restore()
        }

        // 3. Draw Border
        val halfStroke = borderPaint.strokeWidth / 2
        // The border is inset by half the stroke width so the whole stroke stays inside the view
        // bounds.
        rect.set(halfStroke, halfStroke, w - halfStroke, h - halfStroke)
        canvas.drawRoundRect(rect, radius, radius, borderPaint)
    }
}
