/*
 * Draws a circular capture button: an outer ring, a filled inner disc and centred text. onMeasure
 * forces a square, onSizeChanged scales ring width and text size from the smaller side, and onDraw
 * takes every radius from that same side, so all parts keep their 57-based proportions at any
 * size. Setting text or a colour updates the matching paint and redraws.
 */
package com.jalnelix.android.lib.media.create.mapcheck

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

class MapCheckTakeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var text: String = ""
        set(value) {
            field = value
            invalidate()
        }

    /**
     * onDraw reads only fillPaint, so the setter must copy the colour into it; changing the field
     * alone changes nothing on screen.
     */
    var innerCircleColor: Int = INNER_COLOR_DEFAULT
        set(value) {
            field = value
            fillPaint.color = value
            invalidate()
        }

    var textColor: Int = TEXT_COLOR_DEFAULT
        set(value) {
            field = value
            textPaint.color = value
            invalidate()
        }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = STROKE_COLOR
        style = Paint.Style.STROKE
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = innerCircleColor
        style = Paint.Style.FILL
    }

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        textAlign = Paint.Align.CENTER
    }

    /**
     * Skipped at zero so that a zero-size pass keeps the earlier stroke width and text size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val minSize = min(w, h).toFloat()
        if (minSize > 0) {
            strokePaint.strokeWidth = minSize * STROKE_WIDTH_RATIO
            textPaint.textSize = minSize * TEXT_SIZE_RATIO
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val centerX = width / 2f
        val centerY = height / 2f
        val outerRadius = min(width, height) / 2f

        drawStroke(canvas, centerX, centerY, outerRadius)

        drawInnerCircle(canvas, centerX, centerY, outerRadius * INNER_RADIUS_RATIO)

        drawText(canvas, centerX, centerY)
    }

    /**
     * A stroke is centred on its path, so drawing at radius minus strokeWidth keeps the ring
     * inside the view: at 57 dp, outer radius 28.5 and stroke 2 give path 26.5, ring 25.5 to 27.5
     * dp, 3 dp above the 22.5 dp inner disc.
     */
    private fun drawStroke(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        canvas.drawCircle(cx, cy, radius - strokePaint.strokeWidth, strokePaint)
    }

    private fun drawInnerCircle(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        canvas.drawCircle(cx, cy, radius, fillPaint)
    }

    private fun drawText(canvas: Canvas, cx: Float, cy: Float) {
        if (text.isNotEmpty()) {
            val fm = textPaint.fontMetrics
            // top is negative and bottom positive, so this centres the font box on cy: with top
            // -30 and bottom 8, the baseline is cy + 11.
            val textY = cy - (fm.top + fm.bottom) / 2
            canvas.drawText(text, cx, textY, textPaint)
        }
    }

    /**
     * Always yields a square. Both exact: 100x80 gives 80x80. One exact: that side alone decides.
     * Otherwise the default 57 dp, e.g. 171 px at density 3, is cut to any AT_MOST bound, so a 150
     * px limit gives 150.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val defaultSize = dpToPx(DEFAULT_SIZE_DP).toInt()

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val width = when {
            widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY -> {
                min(widthSize, heightSize)
            }
            widthMode == MeasureSpec.EXACTLY -> {
                widthSize
            }
            heightMode == MeasureSpec.EXACTLY -> {
                heightSize
            }
            else -> {
                var size = defaultSize
                if (widthMode == MeasureSpec.AT_MOST) {
                    size = min(size, widthSize)
                }
                if (heightMode == MeasureSpec.AT_MOST) {
                    size = min(size, heightSize)
                }
                size
            }
        }

        setMeasuredDimension(width, width)
    }

    private fun dpToPx(dp: Float): Float = dp * resources.displayMetrics.density

    companion object {
        private const val STROKE_COLOR = 0x99FFFFFF.toInt()
        private const val INNER_COLOR_DEFAULT = 0xFFFF1F50.toInt()
        private const val TEXT_COLOR_DEFAULT = 0xFFFFFFFF.toInt()
        private const val DEFAULT_SIZE_DP = 57f
        /**
         * Ratios over the 57 dp default: at that size the stroke is 2 dp, the inner disc 45 dp
         * across and the text 14 dp.
         */
        private const val STROKE_WIDTH_RATIO = 2f / 57f
        private const val INNER_RADIUS_RATIO = 45f / 57f
        private const val TEXT_SIZE_RATIO = 14f / 57f
    }
}
