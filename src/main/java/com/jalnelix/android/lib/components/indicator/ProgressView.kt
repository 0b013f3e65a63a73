package com.jalnelix.android.lib.components.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import android.view.View

/**
 * A scroll position bar: a rounded track with a thumb whose length is the visible fraction
 * ([setRatio], 0..1) of the track and whose position follows [setProgress] (0..1).
 */
class ProgressView(context: Context) : View(context) {

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var ratio = 0.5f
    private var progress = 0f
    private val defaultWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics).toInt()
    private val defaultHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics).toInt()

    fun setIndicatorColor(color: Int) {
        indicatorPaint.color = color
        invalidate()
    }

    fun setBgColor(color: Int) {
        bgPaint.color = color
        invalidate()
    }

    /** The thumb's share of the track, clamped to 0..1. */
    fun setRatio(value: Float) {
        ratio = value.coerceIn(0f, 1f)
        invalidate()
    }

    /** How far the thumb has moved along the free part of the track, clamped to 0..1. */
    fun setProgress(value: Float) {
        progress = value.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec), resolveSize(defaultHeight, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val radius = h / 2
        rect.set(0f, 0f, w, h)
        canvas.drawRoundRect(rect, radius, radius, bgPaint)
        val thumb = w * ratio
        val left = (w - thumb) * progress
        rect.set(left, 0f, left + thumb, h)
        canvas.drawRoundRect(rect, radius, radius, indicatorPaint)
    }
}
